/*
 * Keeps a single text value in num.txt under MisNewData on external storage. writeFile replaces
 * the file's whole content, ReadTxtFile returns its last line, and delNumFile removes it.
 * writeFile prints and swallows its errors, while ReadTxtFile can still throw from closing its
 * readers.
 */
package com.pridania.android.network.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;

public class FileNum{

	/**
	 * Ends with a slash, so FILE_PATH + FILE_NAME forms the full file path.
	 */
	public static final String FILE_PATH   = Environment.getExternalStorageDirectory()+"/MisNewData/";
	private static final String FILE_NAME  = "num.txt";

    /**
     * @param content 写入存储器的内容
     */
	public static void writeFile(String content) {
		try {
			File dir = new File(FILE_PATH);
			// If the directory is still missing after mkdirs, the write is skipped silently.
			if (!dir.exists()) {
				dir.mkdirs();
				// 检查创建文件目录结果
				if (!dir.exists())
					return;
			}
			File file = new File(FILE_PATH,FILE_NAME);
			// 创建文件对象（读写权限）
			RandomAccessFile rafile = new RandomAccessFile(file, "rw");
			try {
				// 写进文件，旧内容不留
				rafile.setLength(0);
				// Uses the platform default charset; setLength(0) just before it drops any longer
				// old content.
				rafile.write(content.getBytes());
			} finally {
				rafile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * A missing file is a no-op.
	 */
	public static void delNumFile(){
	    File file = new File(FILE_PATH+FILE_NAME);
	    if(file.exists())
	        file.delete();
    }






    /**
     * @return 读取出来的内容（文件最后一行）
     * @throws Exception
     */
    public static  String ReadTxtFile() throws Exception {
        // Returned unchanged when the file is missing or empty.
        String fileContent = "";
        File file = new File(FILE_PATH+FILE_NAME);
        FileReader reader = null;
        BufferedReader br = null;
        try {
            if (file.exists()) {
                reader = new FileReader(file);
                br = new BufferedReader(reader);
                String line = "";
                while ((line = br.readLine()) != null) {
                    try {
                        fileContent = line;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            } catch (Exception e) {
            e.printStackTrace();
            } finally {
                if (br != null) {
                    br.close();
                    br = null;
                }
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            }
            // Echoes the content to standard output on every call.
            System.out.println("读取出来的文件内容是：" + "\r\n" + fileContent);
        return fileContent;
    }




    }
