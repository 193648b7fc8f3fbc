// Stand-in for the host's event dispatcher, handed in by the host: sends data on to a named port.
package com.obmevan.share.processor.event;

public interface Dispatcher {
	
	public void send(String port, Object data);
}
