/*
 * Static helpers for the installer's file work: writing a string to a file, reading a whole file
 * or its first line, copying single files and directory trees, renaming, and deleting files or
 * trees. Text goes through the platform default charset of FileReader and FileWriter. Five methods
 * catch IOException, print it and report failure only through a null result or not at all. The
 * File overload of writeToFile lets the exception reach its caller. copyTextFile builds on
 * readFromFile and writeToFile, and copyDirectory recurses into itself and ends in copyFile.
 */
package com.briviza.install.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ManageFile {
        
	/**
	 * FileWriter truncates an existing file, so toWrite becomes its whole content; closing the
	 * BufferedWriter flushes the text out of its buffer.
	 */
	public static void writeToFile(File destFile, String toWrite) throws IOException
	{
		FileWriter writerFile = new FileWriter(destFile );
		BufferedWriter writerBuffer = new BufferedWriter( writerFile);
		
		writerBuffer.write(toWrite);

		writerBuffer.close();
        writerFile.close();
		
	}
	
		  
	public static void writeToFile(String destURL, String toWrite)
	{

		File destFile = new File(destURL);	

		try {
			
			FileWriter writerFile = new FileWriter(destFile );
			BufferedWriter writerBuffer = new BufferedWriter( writerFile);
			
			writerBuffer.write(toWrite);

			writerBuffer.close();
	        writerFile.close();


		} catch (IOException exc) 
		{ exc.printStackTrace();
		}	
	}
	
	public static String readFromFile(String fileURL)
	{
		File destFile = new File(fileURL);	
		
 		try {
			FileReader readerFile = new FileReader(destFile);
			BufferedReader readerBuffer = new BufferedReader(readerFile);
			StringBuffer stringBuffer= new StringBuffer();
			
			String line;
			while((line = readerBuffer.readLine())!= null)
			{
				// A newline follows every line, so line endings become \n and a last line gains
				// one: "a\r\nb" comes back as "a\nb\n". An empty file gives "" and a missing one
				// gives null.
				stringBuffer.append(line + "\n");
			}
				 
 			readerBuffer.close();
	        readerFile.close();
	        
	        return stringBuffer.toString();

		} catch (IOException exc) 
		{ exc.printStackTrace();
		}	
		   return null;
	}
	
	public static String readFirstLineFromFile(String fileURL)
	{
		File destFile = new File(fileURL);	
		
 		try {
			FileReader readerFile = new FileReader(destFile);
			BufferedReader readerBuffer = new BufferedReader(readerFile);
	
			// readLine returns null for an empty file, so null means either an empty file or,
			// through the catch, a read failure.
			String line = readerBuffer.readLine();
				 
 			readerBuffer.close();
	        readerFile.close();
	        
	        return line;

		} catch (IOException exc) 
		{ exc.printStackTrace();
		}	
		   return null;
	}

	
	public static void copyFile(String destFileURL, File sourceFile)
	{
		
        File destFile = new File(destFileURL);
  		try {
  			// createNewFile returns false for an existing file, but the exists check still passes
  			// and FileOutputStream truncates it, so an existing destination is overwritten byte
  			// for byte.
  			destFile.createNewFile();
  			
 			if (destFile.exists())
			{	
 				InputStream readerToFile = new BufferedInputStream(new FileInputStream(sourceFile));
				OutputStream writerToFile = new BufferedOutputStream(new FileOutputStream(destFile));
 			
				int byteRead;
 				while( (byteRead = readerToFile.read()) != -1)
				{	
 					writerToFile.write(byteRead);	
				}
			
				writerToFile.close();
  				readerToFile.close();

			}
 		} catch (IOException exc) 
		{ exc.printStackTrace();
		}	
	}

	public static void copyTextFile(String destFilePath, File fileToCopy) {
		File newFile= new File(destFilePath);
		
		try {
			
			newFile.createNewFile();
			String content = readFromFile(fileToCopy.getPath());
			if (content != null)
			{
				writeToFile(destFilePath, content);
			}
		
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Copying source "data" holding "a.txt" into dest "out" passes "out/data" and "data/a.txt" to
	 * the recursive call, which creates out/data and copies the file to out/data/a.txt. An empty
	 * source directory adds nothing below dest.
	 */
	public static void copyDirectory(String destPath, String sourcePath){
		File newDirectory = new File(destPath);
		File source = new File(sourcePath);
		
		newDirectory.mkdirs(); 
		
		if (newDirectory.exists()){

			if (source.isDirectory()){
				File[] childSource = source.listFiles();
				
				for (int i=0; i<childSource.length;i++ ){
					String newDestPath = destPath + File.separator + source.getName();
					copyDirectory(newDestPath, childSource[i].getPath());
				}
			}
			
			else{
				String newDestPath = destPath + File.separator + source.getName();
				copyFile(newDestPath, source);
			}
		}
	}
	
	
	public static boolean renameFile (String from, String to){
		
		boolean success = false;
		File currentFile = new File(from);
		
		if (currentFile.exists()){
			success = currentFile.renameTo(new File(to));
		}
		
		return success;
	}
	
	
	public static void deleteDirectory(File dir)
	{
		if (dir.isDirectory())
		{
			File[] child = dir.listFiles();
					
			for (int i=0; i<child.length; i++)
			{
				deleteDirectory(child[i]);
			}
					
			// Children are listed again because a child deletion may have failed; the directory is
			// removed only when nothing remains in it.
			child = dir.listFiles();
			if (child.length == 0)
			{
				dir.delete();
			}
		}
		else{
			dir.delete();
		}
	}
	
 public static boolean deleteScript(String fileName) throws Exception
  {
          File currentFile = new File (fileName);
		return currentFile.delete();
     
  }
}
