/*
 * Groups the state of one download: source and local addresses, progress percent, open streams,
 * total size and target file.
 */
package phone.com.belvilio.bean;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadBean {
	public String webUrl="";
	public String localUrl="";
	public float percent;
	public InputStream is;
	public OutputStream out;
	public int totalSize;
	public File file;
	
	
}
