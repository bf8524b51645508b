/*
 * Describes a set of files under one directory path, used to measure their total size and to
 * delete entries by name prefix. computeSize sums the child sets and then either the listed file
 * names or every non-excluded entry of the directory. It recurses into subdirectories through
 * child sets that inherit the exclusions. deleteMatching removes top-level entries whose names
 * start with a registered prefix.
 */
package de.mirorix.saveoffline;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileSet {
	
	private ArrayList<String> fileNames;
	private ArrayList<String> prefixes;
	private ArrayList<String> excludes;
	private ArrayList<FileSet> children;
	private String path;
	
	public interface ProgressListener {
		public void onProgress(long readSoFar);
	}
	
	public FileSet() {
		fileNames = new ArrayList<String>();
		prefixes = new ArrayList<String>();
		excludes = new ArrayList<String>();
		children = new ArrayList<FileSet>();
	}
	
	public FileSet(File  path) {
		this();
		if (path != null)
			setPath(path.getAbsolutePath());
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public void addPrefix(String prefix) {
		prefixes.add(prefix);
	}
	
	public void addExcludes(String... excludes) {
		
		if (excludes != null) {
			for (String exclude : excludes) {
				if (exclude != null)
					this.excludes.add(exclude);
			}
		}
	}
	
	/**
	 * The listener receives the running total of the FileSet doing the counting, so a subdirectory
	 * reports sums starting again from 0 rather than the grand total. Without a path only child
	 * sets count.
	 */
	public long computeSize(ProgressListener listener) {
		
		long size = 0;
		
		for (FileSet f : children) {
			size += f.computeSize(listener);
			if (listener != null) {
				listener.onProgress(size);
			}
		}
		
		if (path != null) {
			
			if (fileNames.size() > 0) {
				
				for (String entry : fileNames) {
					File p = new File(path, entry);
					size += p.length();
				}
				
			} else {
				
				for (File p : listIncludedFiles()) {
					if (p.isDirectory())
						size += createChild(p).computeSize(listener);
					else {
						size += p.length();
						if (listener != null) {
							listener.onProgress(size);
						}
					}
				}
			}
		}
		
		return size;
	}
	
	
	/**
	 * Only direct entries of path are considered, and nothing happens without at least one prefix.
	 * A name matches when it starts with a prefix and with no exclude: with prefix tile_ and
	 * exclude tile_keep, tile_01.png is deleted and tile_keep.png stays.
	 */
	public void deleteMatching() {	
		
		if (path != null) {
			
			if (prefixes.size() > 0) {
				
				FileFilter filter = new FileFilter() {
	
					@Override
					public boolean accept(File file) {	
						
						boolean match = false;
						
						for (String prefix : prefixes) {
							if(file.getName().startsWith(prefix)) {
								match = true;
								for (String exclude : excludes) {
									if(file.getName().startsWith(exclude)) {
										match = false;
										break;
									}
								}
								break;
							}
						}
						
						return match;
					}		
				};
				
				File[] matches = new File(path).listFiles(filter);
				if (matches != null) {
					for (File p : matches) {
						p.delete();
					}
				}
			}
		}
	}
	
	private List<File> listIncludedFiles() {
		
		ArrayList<File> files = new ArrayList<File>();
		if (path != null) {
			File[] arr = new File(path).listFiles();
			if (arr != null) {
				for (File f : arr) {
					if (!isExcluded(f))
						files.add(f);
				}
			}
		}
		
		return files;
	}
	
	/**
	 * Excludes match anywhere in the name here, while deleteMatching tests them as prefixes.
	 */
	private boolean isExcluded(File f) {
		
		boolean excluded = false;
		
		for (String exclude : excludes) {
			if (f == null || f.getName().contains(exclude)) {
				excluded = true;
				break;
			}
		}
		
		return excluded;
	}
	
	/**
	 * The child copies the excludes but not the prefixes or file names.
	 */
	private FileSet createChild(File path) {
		
		FileSet f = new FileSet(path);
		
		for (String exclude : excludes)
			f.addExcludes(exclude);
		
		return f;
	}
	
}
