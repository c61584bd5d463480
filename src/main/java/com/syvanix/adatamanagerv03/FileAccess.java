/*
 * Reads, writes and edits plain text, CSV and Excel .xls files on device storage, using the jxl
 * library for Excel. Failures and most successes are reported as MsgWnd messages instead of
 * exceptions. CSV edits append one row laid out by the header's columns, after an optional
 * duplicate check on that column. Excel edits work on a copy named copy_output.xls in the same
 * folder; the original is then deleted and the copy renamed into its place. Path arguments are
 * joined directly with file names, so they must end with a separator.
 */
package com.syvanix.adatamanagerv03;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class FileAccess {
	/**
	 * Used for string lookups; the same object is cast to Activity for MsgWnd.
	 */
	private Context ctx;
	private static final String fname = "bbb.txt";
	/**
	 * Static, so each getInstance call replaces the message window for every FileAccess object,
	 * not only for the new one.
	 */
	private static MsgWnd msg = null;
	/**
	 * Holds the most recent instance; getInstance overwrites it and never reuses it.
	 */
	private static FileAccess fa = null;
	
	private FileAccess()
	{
		
	}
	
	private FileAccess(Context c)
	{
		ctx = c;
		msg = MsgWnd.getInstance((Activity)c);
	}
	
	/**
	 * Each call builds the instance on the caller's context, so its messages reach the caller's
	 * screen. It must be an Activity, because it is cast for MsgWnd and for string lookups.
	 */
	public static FileAccess getInstance(Context act)
	{
		fa = new FileAccess(act);
		return fa;
	}
	
	/**
	 * True only when the path names an existing directory; a plain file gives false.
	 */
	public static boolean CheckStoragePath(Context c,String storage)
	{
		File f = new File(storage);
		if(f.exists() && f.isDirectory())
			return true;
		return false;
	}

	/**
	 * Fixed folder used only by the no-argument read_content and write_content and by
	 * write_content(String).
	 */
	private final String externpath = "/storage/sdcard1"; 
	private String savepath;
	
	
	/**
	 * False for directories as well as for missing paths, so remove_file and create_file act only
	 * on plain files.
	 */
	public boolean check_fileexisting(String filename)
	{
		File f = new File(filename);
		if(f.exists() && !f.isDirectory()) 
			return true;
		return false;
	}
	
	
	
	/**
	 * Reads the fixed file and ends every line with '\n', so "a\nb" with no final break comes back
	 * as "a\nb\n". On a read error it shows a message and returns whatever was read before the
	 * failure.
	 */
	public String read_content() 
	{	
	  File file = new File(externpath, fname);
	  StringBuilder text = new StringBuilder();
	  try {
	    BufferedReader br = new BufferedReader(new FileReader(file));
	    String line;
	    while ((line = br.readLine()) != null) {

	        text.append(line);
	        text.append('\n');
	    }
	    br.close();
	  } catch (IOException e) {
	  msg.showtitlemessage(ctx.getString(R.string.err_read), MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
	  }	  
	  return text.toString();
	}
	
	/**
	 * Returns only the first line, the CSV header. An empty file and a read error give "".
	 */
	public String read_csvtitle(String fpath)
	{
	  File file = new File(fpath);
	  String temp="";
	  try {
	    BufferedReader br = new BufferedReader(new FileReader(file));
	    temp = br.readLine();
	    if (temp == null) temp = "";
	    br.close();  
	  } catch (IOException e) {
	  msg.showtitlemessage(ctx.getString(R.string.err_read), MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
	  }	
	  return temp;
	}
	
	
	
	/**
	 * FileWriter without append truncates the fixed file and writes the same constant text on each
	 * call.
	 */
	public void write_content() 
	{
		final String text = "12354\ndfgsdfgsdg\n2423v qwertqwe qwerqwe \n";
		try
		{
	       File file = new File(externpath, fname);
	       BufferedWriter out = new BufferedWriter(new FileWriter(file));
	       out.write(text);

	       out.close();
		}
		catch (IOException e)
		{
		  msg.showtitlemessage(ctx.getString(R.string.err_write), MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
		}
	}
	
	/**
	 * Joins lines with '/', and each line gets a trailing one: lines "x" and "y" give "x/y/". A
	 * missing path or a directory returns "" with no message, unlike a read error.
	 */
	public String read_content(String fullname) 
	{	
	  if(!check_fileexisting(fullname)) return "";
	  File file = new File(fullname);
	  StringBuilder text = new StringBuilder();
	  try {
	    BufferedReader br = new BufferedReader(new FileReader(file));
	    String line;
	    while ((line = br.readLine()) != null) {

	        text.append(line);
	        text.append('/');
	    }
	    br.close();
	  } catch (IOException e) {
	  msg.showtitlemessage(ctx.getString(R.string.err_read)+fullname+" !", MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
	  }	  
	  return text.toString();
	}
	
	public String read_content(String fullname,String key,int position) 
	{	
	  File file = new File(fullname);
	  try {
	    BufferedReader br = new BufferedReader(new FileReader(file));
	    String line;
	    int cnt = 0;
	    while ((line = br.readLine()) != null) {
           cnt++;
           // A line shorter than key is compared whole, so it can never match.
           String s = line.length() < key.length() ? line : line.substring(0, key.length());
           if(key.equals(s))
           {
             if(cnt == position)
             {    // ok here is found            	 
            	   br.close();
            	   return line;
             }
           }
	    }
	    br.close();
	  } catch (IOException e) {     
	       // A read error shows the config message, and the method still returns "".
	       msg.showtitlemessage(ctx.getString(R.string.err_fnd_config), MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
	  }	  
	  return "";
	}
	
	/**
	 * Appends in UTF-8 to the fixed file, and FileOutputStream creates the file if it is absent.
	 */
	public void write_content(String val) 
	{
		try
		{
		  File file = new File(externpath, fname);
		  BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true),"UTF-8"));		   
	      out.write(val);
	      out.flush();
	      out.close();
		}
		catch (IOException e)
		{
			msg.showtitlemessage(ctx.getString(R.string.err_write), MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
		}
	}
	
	/**
	 * Same append as above on any path; returns false only when opening or writing throws.
	 */
	public boolean write_content(String filename,String val) 
	{
		boolean ret = true;
		try
		{
		  File file = new File(filename);
		  BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true),"UTF-8"));		   
	      out.write(val);
	      out.flush();
	      out.close();
		}
		catch (IOException e)
		{			
			msg.showtitlemessage(ctx.getString(R.string.err_write), MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
			ret = false;
		}
		return ret;
	}
	
	
	
	/**
	 * Splits each line on plain commas and compares the field at 1-based column position with
	 * value. For example, position 2 and value "x" match the line "a,x,b". A read error counts as
	 * no duplicate and gives false.
	 */
	public boolean csv_find_duplicate(String fullname,int position,String value)
	{
		  File file = new File(fullname);
		  try {
		    BufferedReader br = new BufferedReader(new FileReader(file));
		    String line;
		    int col = 1;
		    line = br.readLine();
		    while (line != null) {
              String[] temp = line.split(",");
              for (String s: temp ) {
            	  if( s.equals(value) && col==position )
            	  {
            		  br.close();
            		  return true;
            	  }
            	  col++;
              }              
              // The column count restarts for each line.
              col = 1;
              line = br.readLine();
		 	  }
		    br.close();
		  } catch (IOException e) {
		  msg.showtitlemessage(ctx.getString(R.string.err_read)+fullname+" !", MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
		  }	 
		return false;
	}
	
	/**
	 * A CSV field: a value holding a comma, a quote or a line break is quoted and its quotes
	 * doubled, so the row keeps its columns.
	 */
	public String csv_field(String value)
	{
		if(value.matches("(?s).*[,\"\r\n].*")) return "\"" + value.replace("\"", "\"\"") + "\"";
		return value;
	}
	
	/**
	 * Builds a row with value in the header column named item and empty fields elsewhere. With
	 * excl set and the same value already in that column, it shows a message and writes nothing.
	 * Returns true only after a successful write.
	 */
	public boolean append_csvvalues(String path,String filename,String item,String value,boolean excl)
	{
		int col=1;
		int titlecol=1;
		  String[] temp = read_csvtitle(path+filename).split(",");
		  // The row starts with CRLF, so it begins on a new line after the file's last row.
		  String s="\r\n";
           // Example with header "a,b,c" and item "b": "a" adds "," and col becomes 2; "b" adds
           // the value and sets titlecol to 2; "c" adds ",". The result is "\r\n,value,". Only
           // non-matching columns advance col, so titlecol is the 1-based index of the match, and
           // it stays 1 if no title matches.
           for (String t: temp ) {                        	      	  
              if( t.equals(item) )
              {
            	  s += csv_field(value);           
            	  titlecol = col;
              }
              else
            	 {
            	  s+=",";
            	  col++;
            	 }
           }
		  boolean reto = false;
		 
          // The value is compared in its CSV-quoted form, the same form written into the row.
          if(csv_find_duplicate(path+filename,titlecol,csv_field(value)) && excl)
          {
        	  msg.showtitlemessage(ctx.getString(R.string.info_fnd_same), MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
        	  return false;
          }          
          
          reto = true;
          
		   try
			{
			  File file = new File(path+filename);
			  
			  
			  BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true),"UTF-8"));		   
		      out.write(s);
		      out.flush();
		      
		      out.close();
		      msg.showtitlemessage(this.ctx.getString(R.string.md_csv_ok), MsgWnd.INFO_MSG , MsgWnd.SHORT_MSG);
			}
			catch (IOException e)
			{
				reto = false; 				
				msg.showtitlemessage(this.ctx.getString(R.string.err_app_csv), MsgWnd.ERR_MSG,MsgWnd.LONG_MSG);
			}	   			 

       return reto;
	}
	
	/**
	 * Writes value into the first empty cell below the header named item in sheet shtname, then
	 * replaces fexcel with the edited copy. Scanning stops at the first cell with empty contents,
	 * so rows after a gap are neither checked nor filled.
	 */
	public boolean modify_excelshtvalues(String path,String fexcel,String shtname,String item,String value,boolean excl)
	{
		int col=0;
		boolean reto = false;
		  
		  // Clears any leftover copy first; remove_file shows a message whether or not the file
		  // existed.
		  remove_file(path+"copy_output.xls");
		  
		  try {
		         Workbook workbook = Workbook.getWorkbook(new File(path+fexcel));
		         // A workbook read through Workbook cannot be edited, so changes go into a
		         // writable copy built from it.
		         WritableWorkbook copy = Workbook.createWorkbook(new File(path+"copy_output.xls"), workbook);
		         WritableSheet tmpsht = copy.getSheet(shtname);
		         
		         // find the column whose title is the item
		         for(col=0;col<tmpsht.getColumns();col++)
		         {
		           Cell cx = tmpsht.getCell(col,0);
		           String r = cx.getContents();		           
		           if(r.equals(item))
		           {
		        	     break;
		           }
		         }
			 
	          // Row 0 holds the titles, so data starts at row 1. With values in rows 1 and 2 and
	          // row 3 empty, j ends at 3, where the new label goes.
	          int j=1;
	          Cell b = tmpsht.getCell(col,j);
	          
	          while(b.getContents().length()>0)
	          {
	        	 // With excl, an equal cell aborts: both workbooks are closed and the copy is
	        	 // deleted, so the original file is not changed.
	        	 if(excl && b.getContents().equals(value))
	        	 {
	        		 copy.close();
	        		 workbook.close();
	        		 new File(path,"copy_output.xls").delete();
	        		 msg.showtitlemessage(ctx.getString(R.string.info_fnd_same), MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
			         return false; 
	        	 } 
	        	 
	           j++;
	           b = tmpsht.getCell(col,j);
	          }
	          
	          Label label = 
	        	        new Label(col, j, value); 
	         
	        	      
	          tmpsht.addCell(label);
	          // write must come before close for the label to reach the copy file; both workbooks
	          // are closed before the original is deleted.
	          copy.write();
	          copy.close();
	          workbook.close();
		   
				   // The original is deleted before the rename so the copy can take its name.
				   File f = new File(path+fexcel);
				   f.delete();
				   
			         // replace the original workbook with the written copy
			         File outputFile = new File(path+fexcel);

			         File newFile = new File(path,"copy_output.xls");

			         newFile.renameTo(outputFile);
					                      
		          
		          msg.showtitlemessage(this.ctx.getString(R.string.md_exl_ok), MsgWnd.INFO_MSG , MsgWnd.SHORT_MSG);
		          reto = true; 				   
		  }catch(Exception e){
			  msg.showtitlemessage(this.ctx.getString(R.string.err_app_exl), MsgWnd.ERR_MSG,MsgWnd.LONG_MSG);
			  reto = false;
		  }
		  
		return reto;
	}
	
	/**
	 * Appends values as one new row below the sheet's last used row, one value per column from
	 * column 0 in list order. It uses the same copy-and-replace steps as modify_excelshtvalues, so
	 * an empty list still rewrites the workbook.
	 */
	public boolean modify_excelline(String path,String fexcel,String shtname,List<String> values)
	{
		  remove_file(path+"copy_output.xls");
		  try {
		         Workbook workbook = Workbook.getWorkbook(new File(path+fexcel));
		         WritableWorkbook copy = Workbook.createWorkbook(new File(path+"copy_output.xls"), workbook);
		         WritableSheet tmpsht = copy.getSheet(shtname);
		         
		         // getRows counts every used row, title included, so it is the 0-based index of
		         // the first free row.
		         int newrw = tmpsht.getRows();
		         int newcol=0;
		         for(String v:values)
		         {
		    
				  Label label = new Label(newcol, newrw, v); 
		        	      
		          tmpsht.addCell(label);
		          newcol++;
		         }
		                                         
		          copy.write();
		          copy.close();
		          workbook.close();
		   
				   File f = new File(path+fexcel);
				   f.delete();
				   
			         // replace the original workbook with the written copy
			         File outputFile = new File(path+fexcel);

			         File newFile = new File(path,"copy_output.xls");

			         newFile.renameTo(outputFile);
					                      
		          
		          msg.showtitlemessage(this.ctx.getString(R.string.md_exl_ok), MsgWnd.INFO_MSG , MsgWnd.SHORT_MSG);
		          return true; 
		  }catch(Exception e){
			  msg.showtitlemessage(this.ctx.getString(R.string.err_app_exl), MsgWnd.ERR_MSG,MsgWnd.LONG_MSG);
		  }	

		  return false;
	}
	
	
	/**
	 * Deletes only an existing plain file; a missing path or a directory just shows an error
	 * message.
	 */
	public void remove_file(String filename)
	{
		if(check_fileexisting(filename))
		{
		  File fd = new File(filename);
		  fd.delete();
		  msg.showtitlemessage(filename+ctx.getString(R.string.is_remove), MsgWnd.INFO_MSG,MsgWnd.SHORT_MSG);
		}
		else
		{
			msg.showtitlemessage(ctx.getString(R.string.err_rm_file), MsgWnd.ERR_MSG,MsgWnd.LONG_MSG);
		}
	}
	
	/**
	 * Rewrites the config file found at SECONDARY_STORAGE plus the extern_path and configname_file
	 * strings. It drops only the line whose 0-based index is lnr when that line also contains key.
	 * Every other line is copied to a .tmp file, which is then renamed over the original.
	 */
	public void remove_line(int lnr,String key)
	{
		try {
            String rt = System.getenv("SECONDARY_STORAGE");
            String s = rt + ctx.getString(R.string.extern_path);
            String filename = s + ctx.getString(R.string.configname_file);
            File inFile = new File(filename);
            File tempFile = new File(filename + ".tmp");
            BufferedReader br = new BufferedReader(new FileReader(filename));
            PrintWriter pw = new PrintWriter(new FileWriter(tempFile));
            String line = null;
            int rcnt = 0;
            while ((line = br.readLine()) != null) {
                if (!line.trim().contains(key) || rcnt != lnr) {
                    pw.println(line);
                    pw.flush();
                }
                rcnt++;
            }
            pw.close();
            br.close();            
            // The removal message appears before the rename result is known.
            msg.showtitlemessage(ctx.getString(R.string.conf_rmd)+key,MsgWnd.INFO_MSG,MsgWnd.SHORT_MSG);
            if (!tempFile.renameTo(inFile)) 
            {
                msg.showtitlemessage(ctx.getString(R.string.err_renm_file),MsgWnd.ERR_MSG,MsgWnd.LONG_MSG);
            }
        } catch (IOException e) {
            msg.showtitlemessage(ctx.getString(R.string.err_rm_config),MsgWnd.ERR_MSG,MsgWnd.LONG_MSG);
        }
	}
	
	/**
	 * An existing plain file of that name is deleted first, so the file is recreated empty.
	 * Returns false only when createNewFile throws.
	 */
	public boolean create_file(String filename)
	{
		boolean ret = true;
		if(check_fileexisting(filename))
		{
		  File fd = new File(filename);
		  fd.delete();
		}
		File f = new File(filename);
   	  try {
   		  f.createNewFile();
   	  } catch (IOException e) {
        ret = false;
        msg.showtitlemessage(ctx.getString(R.string.err_create_file),MsgWnd.ERR_MSG,MsgWnd.LONG_MSG);
      }
   	  return ret;
	}
	
	/**
	 * True only when the folder did not exist and mkdir created it; an existing folder gives
	 * false. mkdir creates only the last path element, so the parent must already exist.
	 */
	public boolean create_folder(String foldername)
	{
		File folder = new File(foldername);
		boolean success=false;
		if (!folder.exists())
		{    
		  success = folder.mkdir();
		}
		return success;
	}
	
	public void save_pic(String path,Bitmap pic)
	{
		  // The file name has one-second resolution, so two pictures saved in the same second
		  // share one file and the later one replaces the earlier.
		  String timestamp = DateFormat.format("yyyy-MM-dd_HH:mm:ss",new Date()).toString();
		try {

			File file = new File(path, timestamp + ".jpg"); // the File to save to 
            FileOutputStream out  = new FileOutputStream(file);
            // JPEG at quality 100, the highest setting.
            pic.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			msg.showtitlemessage(ctx.getString(R.string.err_write), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
		}
	}
	
/**
 * Counts all lines, header included, so a header plus 3 data rows gives 4. A read error gives -1.
 */
public Integer get_csvmaxcount(String fullname)
{
	  File file = new File(fullname);
	  try {
	    BufferedReader br = new BufferedReader(new FileReader(file));
	    String line;
	    int cnt = 0;
	    while ((line = br.readLine()) != null) {
           cnt++;                      
	    }
	    br.close();
        msg.showtitlemessage(ctx.getString(R.string.info_read_csvmax),MsgWnd.INFO_MSG,MsgWnd.SHORT_MSG);
        return cnt;
	  } catch (IOException e) {     
	       msg.showtitlemessage(ctx.getString(R.string.err_read)+fullname+" !", MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
	  }	  
	  return -1;	
}

/**
 * Returns the sheet's row count, title row included, or -1 when the workbook or the sheet cannot
 * be read.
 */
public Integer get_excelmaxcount(String path,String fexcel,String shtname)
{
	int cnt = -1;
	try
	{
         Workbook workbook = Workbook.getWorkbook(new File(path+fexcel));
         Sheet tmpsht = workbook.getSheet(shtname);
         cnt = tmpsht.getRows();
         workbook.close();
         msg.showtitlemessage(ctx.getString(R.string.info_read_xlsmax),MsgWnd.INFO_MSG,MsgWnd.SHORT_MSG);
	}
	catch(Exception e)
	{
		msg.showtitlemessage(ctx.getString(R.string.err_app_exl), MsgWnd.ERR_MSG,MsgWnd.LONG_MSG);
	}
	
	return cnt;
}
	
	/**
	 * Fills buf with one entry per title column, keyed "title~column" with 1-based column numbers.
	 * Each entry maps to the same String item definition, with default "-" and Must false. format
	 * must be exactly "Excel" or "CSV"; any other value adds nothing.
	 */
	public void ReadFirstRowAsTitle(String format,String filename,String shtname,Map<String, String> buf)
	{
		int col = 0;
		String pars = "Type:"+DataTypeCode.getCodeIdByValue("String")+"|Default:-|Must:false";
		if(format.equals("Excel"))
		{
		  try {
			         Workbook workbook = Workbook.getWorkbook(new File(filename));
			         Sheet tmpsht = workbook.getSheet(shtname);
			         int colcnt = tmpsht.getColumns();
			         for(int i=0;i<colcnt;i++)
			         {
			           Cell c = tmpsht.getCell(i,0);
			           // Excel keeps empty titles too, which gives keys such as "~2".
			           buf.put(c.getContents()+"~"+String.valueOf(i+1),pars);
			         }
			         workbook.close();
		  } 
		  catch(Exception e)
          {
        	msg.showtitlemessage(ctx.getString(R.string.err_app_exl), MsgWnd.ERR_MSG,MsgWnd.LONG_MSG);
          }
		}
		
		
		if(format.equals("CSV"))
		{
			
			String s = read_csvtitle(filename);
			String[] t = s.split(",");
			
			for(String str:t)
			{
				// CSV skips empty titles but still advances col, so the header "a,,b" gives "a~1"
				// and "b~3".
				if(str.length()>0) buf.put(str+"~"+String.valueOf(col+1),pars);
				col++;
			}
		}
		

	}
}
