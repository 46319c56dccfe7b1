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

	/**
	 * Called once per rendered frame, before the fixed-step updates.
	 */
	public void onFrame();

	public String getVersion();
	
}
