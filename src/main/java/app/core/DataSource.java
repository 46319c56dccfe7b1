package app.core;

/**
 * Host-supplied names plus release and source hooks.
 */
public interface DataSource{

	public String getStoreName();

	public String getAppName();
	
	public String getDeviceName();

	public void release();
	
	public void setSource(Object source);
	
}
