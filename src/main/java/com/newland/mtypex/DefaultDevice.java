/*
 * Base device that binds itself to a DeviceDriver at construction and exposes
 * AbstractCommandDevice's execution paths as public send methods, with this device as the target.
 * Liveness, destruction and the host all come from the driver, and the bundle is any object the
 * caller attaches. reset is not supported and always throws UnsupportedOperationException.
 */
package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.command.CommandResult;
import com.newland.mtypex.driver.DeviceDriver;
import com.newland.mtypex.driver.DeviceHost;

import java.util.concurrent.TimeUnit;

public abstract class DefaultDevice extends AbstractCommandDevice implements Device {

	protected DeviceDriver executor;

	private Object bundle;

	public DefaultDevice(DeviceHost driver) {
		// The cast requires the supplied host to also be a DeviceDriver; otherwise
		// ClassCastException is thrown before init runs.
		this.executor = (DeviceDriver) driver;
		try {
			// init receives this before any subclass constructor body has run, so the driver sees
			// a partly built device.
			this.executor.init(this);
		} catch (Exception e) {
			// Any init failure is wrapped as DeviceOutofLineException, so construction fails
			// instead of leaving an unbound device.
			throw new DeviceOutofLineException("init device executor failed!", e);
		}
	}

	public CommandResult send(Command command) {
		return super.execute(this, command);
	}

	public CommandResult sendWithTimeout(Command command, long timeout, TimeUnit unit) {

		return super.executeWithTimeout(this, command, timeout, unit);
	}
	
	/**
	 * Lets subclasses that obtain results by other means apply the same cancel and failure
	 * mapping.
	 */
	protected CommandResult processResult(CommandResult commandResult){
		return super.checkResult(this, commandResult);
	}
	
	/**
	 * AbstractCommandDevice reaches the driver through this accessor for every command it runs.
	 */
	protected DeviceHost getHost(){
		return executor;
	}
	
    //send with listener
	public <T extends AbstractProcessDeviceEvent> void sendWithTimeoutListener(final Command command, long timeout, TimeUnit unit,
			final DeviceEventListener<T> listener, final ResultConverter<T> converter) {
		super.executeWithTimeoutListener(this, command, timeout, unit, listener, converter);
	}
	
    //send withl listener
	public <T extends AbstractProcessDeviceEvent> void sendWithListener(final Command command,
			final DeviceEventListener<T> listener, final ResultConverter<T> converter) {
		super.executeWithListener(this, command, listener, converter);
	}

	@Override
	public void destroy() {
		executor.destroy();
	}

	@Override
	public Object getBundle() {
		return bundle;
	}

	@Override
	public boolean isAlive() {
		return executor.isAlive();
	}

	@Override
	public void reset() {
		throw new UnsupportedOperationException("not support yet!");
	}

	@Override
	public void setBundle(Object bundle) {
		this.bundle = bundle;

	}
}
