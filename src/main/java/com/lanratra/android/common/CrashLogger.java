/*
 * Appends crash text to a log file under the crash folder of the storage root. The constructor
 * creates that folder and fixes a time-stamped file name, and each append call opens, writes and
 * closes the file.
 */
package com.lanratra.android.common;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.lang.StringUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 
 * 程序的Crash记录类
 */  
public class CrashLogger {  
    private String file;
   
    public CrashLogger() {
        StringBuilder sb=new StringBuilder();
        
        sb.append(StorageUtil.getAvaRoot()).append(IConfig.CRASH_PATH);
        String strPath=sb.toString();        
        FileIoUtil.makeFolder(strPath);

        // The stamp has second resolution, so loggers built in the same second get one path and
        // write to the same file.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd-HHmmss",Locale.CHINESE);
        String strDate = formatter.format(new Date());
        
        sb.setLength(0);
        sb.append(strPath).append("/").append(strDate).append(".log.txt");
        file=sb.toString();
    }  
    
    public String getFilePath(){
    	return file;
    }
   
    public void append(String content){
        if(!StringUtils.IsEmpty(content)){
        	 FileWriter fw = null;
        	 try{
                 // Append mode keeps earlier text, and I/O errors are caught and dropped, so
                 // append never throws IOException.
                 fw = new FileWriter(file, true);
                 fw.write(content);
        	 }catch (IOException e) {
             }finally{
                 if(fw!=null){
                     try {
						fw.close();
					} catch (IOException e) {}
                 }
             }
        }
    }
}
