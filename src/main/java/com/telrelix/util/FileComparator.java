/*
 * Orders directories before other files. Within each group, larger files come first.
 */
package com.telrelix.util;

import java.io.File;
import java.util.Comparator;

public class FileComparator  implements Comparator<File> {
	
	


	@Override
	public int compare(File file1, File file2) {
		int result=-1000;
		
		if (file1.isDirectory()&&!file2.isDirectory()) {
			// Directory before non-directory
			result = -1000;
		} else if (!file1.isDirectory()&&file2.isDirectory()) {
			// Non-directory after directory
			result = 1000;
		} else {			
			long size1=file1.length();
			long size2=file2.length();			
			if(size1==size2){
				return 0;
			}
			// For example, lengths 500 and 200 give -1000, so the 500-byte file sorts first.
			result=size1>size2?-1000:1000;
		}

		return result;
	}
}
