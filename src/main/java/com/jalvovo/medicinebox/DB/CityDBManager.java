package com.jalvovo.medicinebox.DB;

import android.content.Context;
import android.os.Environment;

import com.jalvovo.medicinebox.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityDBManager {

	public final static String PACKAGE_NAME="com.jalvovo.medicinebox";

	/**
	 * With a data directory of "/data" this gives "/data/data/com.jalvovo.medicinebox/databases".
	 */
	public static final String DB_PATH= "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+PACKAGE_NAME+ "/databases";
	public static final String DB_NAME = "shakecity.db";
	private final int BUFFER_SIZE=400000;
	private Context context;

	public CityDBManager(Context context) {
		super();
		this.context = context;
	}

	public void copyDatabase() {
		File file = new File(DB_PATH);// /data/data/<package>/databases
		if (!file.isDirectory()) {
			// mkdir creates only the last level, so the parent directory must already exist.
			file.mkdir();
		}
		String strOutfile = DB_PATH + "/" + DB_NAME;
		
		FileOutputStream fos = null;

		try {
			File temp = new File(strOutfile);
			// Copy the bundled database only when it is missing or empty
			if (temp.length() == 0) {
				fos = new FileOutputStream(strOutfile);
				byte[] buffer = new byte[BUFFER_SIZE];
				readDB(fos, buffer, R.raw.citychina);
				
				fos.close();
				
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A copy cut off midway is closed and removed, so the next call copies it again.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			new File(strOutfile).delete();
		}
	}
	
	private void readDB(FileOutputStream fos, byte[] buffer, int dbId) throws IOException{
		InputStream inputStream = context.getResources().openRawResource(dbId);
		int count = 0;
		// read returns -1 at end of stream, ending the loop, and only count bytes are written, so
		// short reads are handled.
		try {
			while ((count = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		} finally {
			inputStream.close();
		}
	}
}
