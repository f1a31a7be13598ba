/*
 * Runs commands on a device's host and turns their results into return values or
 * DeviceRTException. Every entry point first checks that the device is alive and throws
 * DeviceOutofLineException if it is not. The synchronous paths call the host and then pass the
 * result through checkResult. The listener paths instead register a wrapper that converts each
 * ResultEvent's CommandResult through a ResultConverter and forwards it to the caller's listener,
 * taking the UI handler from that same listener.
 */
package com.newland.mtypex;

import android.os.Handler;

import com.newland.mtype.DeviceException;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.command.CommandResult;
import com.newland.mtypex.command.ResultStatus;
import com.newland.mtypex.driver.ResultEvent;

import java.util.concurrent.TimeUnit;

public abstract class AbstractCommandDevice {

	private void checkAlive(DefaultDevice device) {
		if (!device.isAlive()) {
			throw new DeviceOutofLineException("device is not alive!try to reconnect!");
		}
	}

	protected CommandResult execute(DefaultDevice device, Command command) {
		// A timeout of -1 with a null unit makes executeWithTimeout use the host's untimed
		// execute.
		return executeWithTimeout(device, command, -1, null);
	}

	protected CommandResult executeWithTimeout(DefaultDevice device, Command command, long timeout, TimeUnit unit) {
		checkAlive(device);
		CommandResult commandResult = null;
		// A zero or negative timeout selects the untimed call, so unit may be null in that case;
		// for example, 5 with SECONDS selects the timed overload.
		if (timeout <= 0) {
			commandResult = device.getHost().execute(command);
		} else {
			commandResult = device.getHost().execute(command, timeout, unit);
		}
		return checkResult(device, commandResult);
	}

	/**
	 * Returns null for a user-cancelled command, throws for FAILED, and returns any other status
	 * unchanged; a null commandResult throws NullPointerException when its status is read.
	 */
	protected CommandResult checkResult(DefaultDevice device, CommandResult commandResult) {

		if (ResultStatus.USER_CANCELED == commandResult.getStatus()) {
			commandResult = null;
		} else if (ResultStatus.FAILED == commandResult.getStatus()) {
			if (commandResult.getException() == null) {
				// A failure with no cause is reported with code -100.
				throw new DeviceRTException(-100, "unknown exception!");
			}
			if (commandResult.getException() instanceof DeviceRTException) {
				throw (DeviceRTException) commandResult.getException();
			} else if (commandResult.getException() instanceof DeviceException) {
				DeviceException deviceException = (DeviceException) commandResult.getException();
				// A DeviceException keeps its code and message and is attached as the cause.
				throw new DeviceRTException(deviceException.getCode(), deviceException.getMessage(), deviceException);
			} else {
				Throwable throwable = commandResult.getException();
				// Any other throwable maps to code -100 with its own message.
				throw new DeviceRTException(-100, throwable.getMessage(), throwable);
			}
		}
		return commandResult;
	}

	
    //send with listener
 	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected<T extends AbstractProcessDeviceEvent> void executeWithTimeoutListener(final DefaultDevice device,
			final Command command, long timeout, TimeUnit unit, final DeviceEventListener<T> listener, final ResultConverter<T> converter) {
		checkAlive(device);
		// Results on this path skip checkResult, so FAILED and USER_CANCELED results reach the
		// converter unchanged.
		device.getHost().execute(command, timeout, unit,
				new DeviceEventListener() {
					@Override
					public void onEvent(DeviceEvent e, Handler handler) {
						// The cast assumes the host delivers only ResultEvent instances; any other
						// DeviceEvent type throws ClassCastException.
						dispatch((ResultEvent) e, handler);
					}

					@Override
					public Handler getUIHandler() {
						return listener.getUIHandler();
					}
					
					private void dispatch(ResultEvent event, Handler handler) {
						CommandResult commandResult = event.getResult();
						T t = converter.toEvent(commandResult);
						listener.onEvent(t, handler);
					}
				});
	}
	
    //send with listener
 	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected<T extends AbstractProcessDeviceEvent> void executeWithListener(final DefaultDevice device, final Command command,
			final DeviceEventListener<T> listener, final ResultConverter<T> converter) {
		checkAlive(device);
		device.getHost().execute(command,
				new DeviceEventListener() {
					@Override
					public void onEvent(DeviceEvent e, Handler handler) {
						dispatch((ResultEvent) e, handler);
					}

					@Override
					public Handler getUIHandler() {
						return listener.getUIHandler();
					}
					
					private void dispatch(ResultEvent event, Handler handler) {
						CommandResult commandResult = event.getResult();
						T t = converter.toEvent(commandResult);
						listener.onEvent(t, handler);
					}
				});
	}
 	/**
 	 * Maps a raw CommandResult to the typed event that the caller's listener expects.
 	 */
 	public interface ResultConverter<T extends DeviceEvent>{
 		T toEvent(CommandResult commandResult);
 	}
}
