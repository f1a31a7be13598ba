/*
 * Runs payment transactions on a Bluetooth-connected terminal through the "MIS_ME31_EXTERNAL"
 * module and reports results to a TradeListener. startTrade builds a '^'-separated tag message on
 * a worker thread and sends it with transfer. The terminal answers with TransferEvents handled by
 * listener: a PROCESSING event carries a request whose body is exchanged with the backend through
 * Communication, and the reply is sent back with sendResponse. SUCCESS or failure events end the
 * trade. The processing flag blocks overlapping trades, cancelObject ties a backend reply to its
 * pending request, and every TradeListener call is posted through handler. setContext,
 * setTradeListener, setMessageGetter and setCommunication must be called before openDevice and
 * startTrade.
 */
package com.newland.mispos;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.me.MESeriesDevice;
import com.newland.me.module.FirmwareUpdateListener;
import com.newland.me.module.common.direct.DirectMessageCommand;
import com.newland.me.module.external.mis.MisME31ExternalModule;
import com.newland.me.module.external.mis.MisME31ExternalModuleImpl;
import com.newland.mispos.api.Communication;
import com.newland.mispos.api.MessageGetter;
import com.newland.mispos.api.TradeController;
import com.newland.mispos.api.TradeListener;
import com.newland.mispos.api.TransCode;
import com.newland.mispos.utils.MisposUtils;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.MISDirectMessageProcessor;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.newland.mtypex.command.CommandResult;
import com.newland.mtypex.listener.DirectMessageListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Also listens for connection-close events, because openDevice registers this object with the
 * device manager, so that a dropped link can fail the running trade.
 */
public class SimpleTradeController implements TradeController,
		DeviceEventListener<ConnectionCloseEvent> {
	private DeviceLogger logger = DeviceLoggerFactory
			.getLogger(SimpleTradeController.class);
	/**
	 * Created lazily on the first getInstance call and shared by every caller afterwards.
	 */
	private static SimpleTradeController instance;

	public static SimpleTradeController getInstance() {
		if (instance == null) {
			instance = new SimpleTradeController();
		}
		return instance;
	}

	// appends tag 960 with the cell location, terminated by '^'
	private byte[] locProcess(byte[] src) {
		// When a location is available the output is src, then "960", then the location, then '^'.
		// For example, 10 source bytes and 8 location bytes give 22 bytes, with the caret at index
		// 21. A null location returns src unchanged.
		byte[] cellLocation = MisposUtils.getCellLocation(context);
		byte[] newMsg = null;
		if (cellLocation != null) {
			newMsg = new byte[src.length + cellLocation.length + 4];
			System.arraycopy(src, 0, newMsg, 0, src.length);
			System.arraycopy("960".getBytes(), 0, newMsg, src.length, 3);
			System.arraycopy(cellLocation, 0, newMsg, src.length + 3,
					cellLocation.length);
			newMsg[newMsg.length - 1] = '^';
			src = newMsg;
		}
		return src;
	}

	/**
	 * Passed together with TimeUnit.SECONDS to every transfer call; setTimeOut only affects
	 * transfers started afterwards.
	 */
	protected int timeout = 60;// 单位秒
	/**
	 * Transfer events do not carry the trade code, so the listener reads it from here; it must be
	 * set before each transfer call.
	 */
	protected int lastTransType;
	protected boolean processing = false;
	/**
	 * Reset by startTrade and set once a backend reply has been forwarded to the terminal; for
	 * code 14385 it changes the failure codes reported.
	 */
	protected boolean isNetworkRequested = false;
	/**
	 * True only while exchangeDataWithService blocks, so a connection close during that call still
	 * reports a failure.
	 */
	private boolean isRequestServerProcessing = false;
	MessageGetter messageGetter;

	/**
	 * Holds the P8583 array of the pending backend request; after the exchange an identity
	 * comparison tells whether it was cleared meanwhile by closeDevice, openDevice or a failed
	 * direct message.
	 */
	private Object cancelObject = null;
	private Context context;
	private TradeListener tradeListener;
	Communication communication;
	private static final String driverName = "com.newland.me.MESeriesDriver";
	private Device currentDevice;
	MisME31ExternalModule misME31Command;
	private String currentBluetoothAddr;
	/**
	 * Static, so every instance shares one connection.
	 */
	private static DeviceManager deviceManager = ConnUtils.getDeviceManager();
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the controller; it is
	 * used only for post, so all listener callbacks run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	DirectMessageListener directMessageListener = new DirectMessageListener() {
		
		@Override
		public void onDirectMessage(byte[] data) {
			// skip the 2-byte header
			byte[] payload = new byte[data.length - 2];
			System.arraycopy(data, 2, payload, 0, data.length - 2);
			// Only a FAILD direct-message event ends the trade, with code 3; any other result is
			// ignored.
			DirectMessageCommand cmdInfo = new DirectMessageCommand("");
			MISDirectMessageProcessor commandProcessor = new MISDirectMessageProcessor();
			CommandResult dr = commandProcessor
					.process(cmdInfo, payload);
			
			if (dr instanceof DirectMessageCommand.DirectMessageEvent) {
				DirectMessageCommand.DirectMessageEvent directMessageEvent = (DirectMessageCommand.DirectMessageEvent) dr;
				if (directMessageEvent.getState() == TransferState.FAILD) {
					cancelObject = null;
					processing = false;
					onTransFailed(3, directMessageEvent.getMessage());
				}
			}
			
			
		}
	};

	/**
	 * This single listener is passed to every transfer and quitWithListener call, so all terminal
	 * replies come through handleTransferEvent.
	 */
	protected DeviceEventListener<TransferEvent> listener = new DeviceEventListener() {

		// Decodes the tag block as GBK, splits it on '^' and keys each segment by its first three
		// characters. For example, "004123^960AB^" gives {"004":"123","960":"AB"}. Segments of
		// three characters or fewer are dropped, a repeated key keeps its last value, and a
		// decoding failure leaves an empty map.
		private HashMap<String, String> parseFields(TransferEvent p8583) {
			HashMap<String, String> fields = new HashMap<String, String>();
			if (p8583.getTv() != null) {
				String tvfieldStr = "";
				try {
					tvfieldStr = new String(p8583.getTv(), "GBK");
				} catch (UnsupportedEncodingException e) {
				}
				String[] arr = tvfieldStr.split("[\\^]");
				for (String str : arr) {
					if (str != null && !str.equals("") && str.length() > 3) {
						fields.put(str.substring(0, 3), str.substring(3));
					}
				}
			}
			return fields;
		}

		@Override
		@Deprecated
		public Handler getUIHandler() {
			return null;
		}

		@Override
		public void onEvent(DeviceEvent event, Handler handler) {
			handleTransferEvent((TransferEvent) event, handler);

		}

		public void handleTransferEvent(TransferEvent transferEvent,
				Handler handler) {
			int transType = lastTransType;
			// Falls back to 1 when the progress code is missing or not numeric.
			int progress = 1;
			try {
				progress = Integer.parseInt(transferEvent.getProgressCode());
			} catch (Exception ee) {
			}
			if (transferEvent.isSuccess()) {
				if (transferEvent.getState() == TransferState.PROCESSING) {
					byte[] P8583 = transferEvent.getP8583();
					// the last 20 bytes are sent to the service as a hex string
					int mac_data_len = P8583.length - 20;
					if (P8583.length > 20) {
						// Recorded before the blocking exchange so the check after it can detect a
						// cancel or close that happened during the call.
						cancelObject = P8583;
						byte[] mac_data = new byte[mac_data_len];
						byte[] mac = new byte[20];
						System.arraycopy(P8583, 0, mac_data, 0, mac_data_len);
						System.arraycopy(P8583, P8583.length - 20, mac, 0, 20);
						String serialsNum = ISOUtils.hexString(mac)
								.toLowerCase();
						// With no Communication set, the PROCESSING event is ignored.
						if (communication != null) {
							onProgress(
									transType,
									5,
									"正在与后台通信，" + TransCode.getTransName(transType));
							byte[] response = null;
							try {
								isRequestServerProcessing = true;
								response = communication
										.exchangeDataWithService(mac_data,
												serialsNum);

							} catch (Exception e) {
							}
							isRequestServerProcessing = false;
							// A cleared or replaced cancelObject means the trade was abandoned
							// during the exchange, so the reply is dropped without any callback.
							if (cancelObject != P8583) {
								cancelObject = null;
								return;
							}

							// Replies of two bytes or fewer count as failures. Code 23094 quits
							// through the listener, so the terminal's follow-up event reports the
							// outcome and processing stays set until then. Code 14386 reports code
							// 6, and every other code reports code 4.
							if (response == null || response.length <= 2) {
								if (lastTransType == 23094) {
									sendQuit("接收到错误的应答", listener);
								} else {
									if (lastTransType == 14386) {
										processing = false;
										onTransFailed(transType, 6,
												"与服务器交互超时");
										sendQuit("接收到错误的应答");
									} else {
										processing = false;
										onTransFailed(transType, 4,
												"与服务器交互异常");
										sendQuit("接收到错误的应答");
									}
								}
								return;
							}
							// A reply identical to the request body is treated as a failed
							// exchange.
							if (Arrays.equals(mac_data, response)) {
								if (lastTransType == 23094) {
									sendQuit("接收到错误的应答", listener);
								} else {
									sendQuit("接收到错误的应答");
									processing = false;
									onTransFailed(transType, 3,
											"与服务器交互异常");
								}
							} else {
								sendResponse(response);
								isNetworkRequested = true;
							}
						}

					}

				} else if (transferEvent.getState() == TransferState.INFORMATION) {
					onProgress(transType, progress,
							transferEvent.getRespDesc());
				} else if (transferEvent.getState() == TransferState.SUCCESS) {
					// Raw tags are mapped to response keys; the version query started by
					// getVersion with code 23109 also gets the terminal version.
					HashMap<String, String> data = MisTagKeyMapping
							.responseParse(parseFields(transferEvent));
					switch (lastTransType) {
					case 23109:
						data.put("terminalVersion", transferEvent.getPosVer());
						break;
					default:
						break;
					}
					processing = false;
					onTransSucceed(transType, data);
				} else {
					processing = false;
					// The null check runs first so the equals calls below cannot throw. A
					// description starting with "W3" gets code 7 for any trade code. For 14386,
					// "E0" or "FF" gives 6 and "XX" gives 5. For 14385 after a backend reply, "E0"
					// or "FF" gives 4. Everything else gives 3.
					if (transferEvent.getRespCode() == null) {
						onTransFailed(transType, 3, "未知错误 无返回码");
					} else if (transferEvent.getRespDesc() != null
							&& transferEvent.getRespDesc().startsWith("W3"))
					{
						onTransFailed(transType, 7,
								transferEvent.getRespDesc());
					} else if (transType == 14386) {
						if (transferEvent.getRespCode().equals("E0")
								|| transferEvent.getRespCode().equals("FF")) {
							onTransFailed(transType, 6,
									transferEvent.getRespDesc());
						} else if (transferEvent.getRespCode().equals("XX")) {
							onTransFailed(transType, 5,
									transferEvent.getRespDesc());
						} else {
							if (transferEvent.getRespDesc() != null
									&& !transferEvent.getRespDesc()
											.equals("")) {
								onTransFailed(transType, 3,
										transferEvent.getRespDesc());
							} else {
								onTransFailed(transType, 3,
										"设备异常结束");
							}
						}
					} else if (isNetworkRequested && transType == 14385) {
						if (transferEvent.getRespCode().equals("E0")
								|| transferEvent.getRespCode().equals("FF")) {
							onTransFailed(transType, 4,
									transferEvent.getRespDesc());
						} else if (transferEvent.getRespCode().equals("XX")) {
							onTransFailed(transType, 3,
									transferEvent.getRespDesc());
						} else {
							if (transferEvent.getRespDesc() != null
									&& !transferEvent.getRespDesc()
											.equals("")) {
								onTransFailed(transType, 3,
										transferEvent.getRespDesc());
							} else {
								onTransFailed(transType, 3,
										"设备异常结束");
							}
						}
					} else {
						if (transferEvent.getRespDesc() != null
								&& !transferEvent.getRespDesc().equals("")) {
							onTransFailed(transType, 3,
									transferEvent.getRespDesc());
						} else {
							onTransFailed(transType, 3, "设备异常结束");
						}
					}

				}
			} else {
				if (transferEvent.isFailed()) {
					processing = false;
					Exception exception = (Exception) transferEvent
							.getException();
					// && binds tighter than ||, so 14386 always takes this branch while 14385
					// takes it only after a backend reply was forwarded; both report code 5.
					if (isNetworkRequested && transType == 14385
							|| transType == 14386) {
						onTransFailed(5, "出现异常需要重发末笔");
					} else {
						if (exception == null) {
							onTransFailed(3, "发现未知异常");
						} else {
							logger.error(exception.getMessage());
							// The exception type picks the message; every case here reports code
							// 3.
							if (exception instanceof ProcessTimeoutException) {
								onTransFailed(3,
										"交易超时");
							} else if (exception instanceof NullPointerException) {
								onTransFailed(3,
										"设备异常返回");
							} else if (exception instanceof DeviceRTException) {
								onTransFailed(3,
										"设备运行时出现异常");
							} else {
								onTransFailed(3,
										"发现未知异常");
							}

						}
					}
				} else if (transferEvent.isUserCanceled()) {
					// A user cancel only clears processing and sends no listener callback.
					processing = false;
				} else if (transferEvent.isProcessing()) {
					onProgress(transType, progress,
							transferEvent.getRespDesc());
				}
			}
		}
	};

	public void sendResponse(byte[] response) {
		if (isAlive()) {
			// Drops the first two bytes of the backend reply and sends the rest to the terminal as
			// a REQUEST for the current trade code; the caller has already made sure the reply is
			// longer than two bytes.
			byte[] data = new byte[response.length - 2];
			System.arraycopy(response, 2, data, 0, response.length - 2);
			misME31Command.transfer(lastTransType, MsgType.REQUEST,
					data, null, timeout,
					TimeUnit.SECONDS, listener);
		}

	}

	private void sendQuit(String data) {
		if (isAlive()) {
			// processing is cleared as soon as quit returns, unlike the listener overload.
			processing = true;
			misME31Command.quit(lastTransType, data);
			processing = false;
		}
	}

	private void sendQuit(String data,
			DeviceEventListener<TransferEvent> listener) {
		if (isAlive()) {
			// Leaves processing set; the listener clears it when the terminal's reply event
			// arrives.
			processing = true;
			misME31Command
					.quitWithListener(lastTransType, data, listener);
		}
	}

	@Override
	public void cancelTrade() {
		// Does nothing when no live device is held.
		if (isAlive()) {
			currentDevice.cancelCurrentExecute();
		}
	}

	@Override
	public boolean closeDevice() {
		if (currentDevice != null) {
			try {
				// Cancel errors are ignored so the disconnect is still attempted.
				currentDevice.cancelCurrentExecute();
			} catch (Exception e) {
			}
			try {
				deviceManager.disconnect();
				// Clearing this makes a backend exchange still in flight discard its reply.
				cancelObject = null;
				if (deviceManager.getDeviceConnState() == DeviceManager.DeviceConnState.DISCONNECTING
						|| deviceManager.getDeviceConnState() == DeviceManager.DeviceConnState.DISCONNCECTED) {
					// Returns true only if the manager reports DISCONNECTING or DISCONNCECTED
					// right after disconnect; an exception gives false.
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	public void endTrade(boolean result, boolean isCancel) {
		if (isAlive()) {
			processing = true;
			// A true result sends REQUEST; otherwise isCancel chooses CANCELANDEXIT over
			// ERRORANDEXIT. No payload is sent.
			misME31Command.transfer(lastTransType,
					result ? MsgType.REQUEST : isCancel ? MsgType.CANCELANDEXIT
							: MsgType.ERRORANDEXIT, null, null, timeout,
					TimeUnit.SECONDS, listener);
			processing = false;
		}

	}

	@Override
	public String getSdkVersion() {
		return "20141207.01";
	}

	public int getTimeOut() {
		return timeout;
	}

	public TradeListener getTradeListener() {
		return tradeListener;
	}

	@Override
	@Deprecated
	public Handler getUIHandler() {
		return null;
	}

	@Override
	public void getVersion() {
		try {
			// Rejects the call with code 2 while a trade is running; when no device is alive,
			// nothing is sent and no callback follows.
			if (processing) {
				onTransFailed(2, "正在交易中，不能开启新的交易");
				return;
			}
			if (isAlive()) {
				processing = true;
				// Set before transfer so the SUCCESS branch adds terminalVersion.
				lastTransType = 23109;
				misME31Command.transfer(23109, MsgType.REQUEST, null,
						null, timeout, TimeUnit.SECONDS, listener);
			}
		} catch (Exception e) {
			processing = false;
			onTransFailed(2, "出现异常:" + e.getMessage());
		}

	}

	protected boolean isAlive() {
		return currentDevice != null && currentDevice.isAlive();
	}

	@Override
	public boolean isConnected() {
		// Requires both the manager's CONNECTED state and a live device.
		return deviceManager.getDeviceConnState() == DeviceManager.DeviceConnState.CONNECTED
				&& isAlive();
	}

	@Override
	public void onEvent(ConnectionCloseEvent event, Handler handler) {
		// Dropping the device makes isAlive false, so later calls send nothing until openDevice
		// runs again. A failure is reported only if a trade or backend exchange was in progress.
		currentDevice = null;
		if (processing || isRequestServerProcessing) {
			processing = false;
			isRequestServerProcessing = false;
			onTransFailed(lastTransType, 3, "设备连接断开");
		}

	}

	protected void onProgress(int transType, int progress, final String desc) {
		// Internal trade codes are converted to application codes before reaching the
		// TradeListener.
		final int appTransType = TransCode.AppTransCode
				.parseAppTransCode(transType);
		logger.debug(desc);
		handler.post(new Runnable() {
			@Override
			public void run() {
				tradeListener.onProgress(appTransType, progress, desc);
			}
		});

	}

	protected void onProgress(int progress, String desc) {
		onProgress(lastTransType, progress, desc);
	}

	protected void onTransFailed(int transType, final int code,
			final String desc) {
		final int appTransType = TransCode.AppTransCode
				.parseAppTransCode(transType);
		logger.debug(desc);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A null or empty description is replaced by a default failure text so the
				// listener always gets a message.
				if (desc == null || desc.equals("")) {
					tradeListener.onTransFailed(appTransType, code, "交易失败");
				} else {
					tradeListener.onTransFailed(appTransType, code, desc);
				}

			}
		});

	}

	/**
	 * Overloads without a trade code report against lastTransType.
	 */
	protected void onTransFailed(int code, String desc) {
		onTransFailed(lastTransType, code, desc);
	}

	protected void onTransSucceed(int transType,
			final HashMap<String, String> data) {
		final int appTransType = TransCode.AppTransCode
				.parseAppTransCode(transType);
		handler.post(new Runnable() {
			@Override
			public void run() {
				tradeListener.onTransSucceed(appTransType, data);
			}
		});

	}

	protected void onTransSucceed(HashMap<String, String> data) {
		onTransSucceed(lastTransType, data);
	}

	@Override
	public boolean openDevice(String bluetoothAddr) {
		BlueToothV100ConnParams params = new BlueToothV100ConnParams(
				bluetoothAddr);
		// Re-initialises the manager on every call, registering this object as the close listener.
		deviceManager.init(context, driverName, params, this);
		if (currentDevice != null && !currentDevice.isAlive()) {
			if (currentBluetoothAddr == null
					|| !currentBluetoothAddr.equals("bluetoothAddr")) {
				deviceManager.disconnect();
			} else {
				return true;
			}
		}
		try {
			// Connects, fetches the external module and registers the direct-message listener. The
			// result is isConnected; any exception, including a failed module cast, returns false.
			deviceManager.connect();
			currentDevice = deviceManager.getDevice();
			misME31Command = (MisME31ExternalModuleImpl) currentDevice
					.getExModule("MIS_ME31_EXTERNAL");
			cancelObject = null;
			
			((MESeriesDevice)currentDevice).setDirectMessageListener(directMessageListener);
			return isConnected();
		} catch (Exception exception) {

		}
		return false;
	}

	@Override
	public void setCommunication(Communication communication) {
		this.communication = communication;

	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void setMessageGetter(MessageGetter messageGetter) {
		this.messageGetter = messageGetter;
	}

	public void setTimeOut(int timeOut) {
		this.timeout = timeOut;
	}

	@Override
	public void setTradeListener(TradeListener tradeListener) {
		this.tradeListener = tradeListener;
	}

	@Override
	public void startTrade(int transType, double amount) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The amount is formatted by MisposUtils and sent under tag "004".
		map.put("004", MisposUtils.doubleToString(amount));
		startTrade(transType, map);
	}

	@Override
	public void startTrade(int transType, Map<String, Object> map) {
		startTrade(transType, map, null);
	}

	public void startTrade(final int transType,
			final Map<String, Object> fieldMap, final byte[] process) {
		// The busy check and the flag are set on the caller's thread before the worker starts, so
		// a second call made immediately is rejected with code 2.
		if (processing) {
			onTransFailed(2, "正在交易中，不能开启新的交易");
			return;
		}
		processing = true;
		isNetworkRequested = false;
		final Map<String, Object> fields = fieldMap == null ? new HashMap<String, Object>()
				: fieldMap;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String organizedMsg = "";
				byte[] bytes = null;
				// String values are written first as key, value and '^' in HashMap iteration
				// order, which is unspecified; values that are neither String nor byte[] are
				// skipped.
				for (String key : fields.keySet()) {
					Object value = fields.get(key);
					if (value instanceof String) {
						organizedMsg += String.format("%s%s^", key,
								(String) value);
					}
				}
				try {
					bytes = organizedMsg.getBytes("GBK");
				} catch (UnsupportedEncodingException e1) {
					onTransFailed(2, "出现异常:" + e1.getMessage());
					bytes = null;
				}
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					baos.write(bytes);
					// byte[] values are added only for three-character keys and are written raw
					// after the string tags.
					for (String key : fields.keySet()) {
						Object value = fields.get(key);
						if (value instanceof byte[] && key.length() == 3) {
							baos.write(key.getBytes("GBK"));
							baos.write((byte[]) value);
							baos.write('^');
						}

					}
					bytes = baos.toByteArray();
				} catch (Exception e) {
				}
				// messageGetter must be set and must return a non-null map, since it is read here
				// without a check.
				HashMap<String, byte[]> msg57 = messageGetter.get57fieldMsg();
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					baos.write(bytes);
					// The "959" block is always written, so an empty map yields "959^". For
					// example, {"004":"100"} with a 57-field entry "001" holding "A" yields
					// "004100^959001A|^".
					baos.write("959".getBytes());
					for (String key : msg57.keySet()) {
						byte[] value = msg57.get(key);
						if (key.length() == 3) {
							baos.write(key.getBytes());
							baos.write(value);
							baos.write('|');
						}

					}
					baos.write('^');
					bytes = baos.toByteArray();
				} catch (Exception e) {
					onTransFailed(2, "出现异常:" + e.getMessage());
				}

				// Only these two trade codes get the cell-location tag appended.
				if (transType == 12850
						|| transType == 12339) {
					bytes = locProcess(bytes);
				}
				// The connection is checked only after the message is built; if it is down, the
				// flag is cleared and code 1 is reported.
				if (isConnected()) {
					try {
						processing = true;
						lastTransType = transType;
						misME31Command.transfer(transType,
								MsgType.REQUEST, process, bytes, timeout,
								TimeUnit.SECONDS, listener);
					} catch (Exception e) {
						processing = false;
						onTransFailed(2,
								"发送交易时报错，报错原因:" + e.getMessage());
					}
				} else {
					processing = false;
					onTransFailed(1, "设备未连接");
				}
			}
		}).start();

	}

	@Override
	public void updateFirmware(final String firmwareFiledir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When no device is alive, the thread ends with no callback.
				if (isAlive()) {
					InputStream fis = null;
					try {
						if (processing) {
							onTransFailed(2,
									"正在交易中，不能开启新的交易");
							return;
						}
						processing = true;
						// Set so progress and failure callbacks from the upgrade carry the
						// firmware code 23110.
						lastTransType = 23110;
						fis = new FileInputStream(firmwareFiledir);
						((MESeriesDevice)currentDevice).upgradeFirmware(fis,new FirmwareUpdateListener() {
							
							@Override
							public void onUpdateProgress(int percent) {
								onProgress(1, "更新固件中" + percent + "%");
								
							}
							
							@Override
							public void onUpdateResult(boolean success, String code) {
								processing = false;
								if (success) {
									HashMap<String, String> data = new HashMap<String, String>();
									onTransSucceed(23110, data);
								} else {
									String errorMsg = "升级固件失败";
									// Known codes append a reason to the base message, and "06"
									// replaces it; unknown codes keep the base text.
									if (code.equals("01")) {
										errorMsg = errorMsg + "参数错误";
									} else if (code.equals("02")) {
										errorMsg = errorMsg + "命令失败";
									} else if (code.equals("04")) {
										errorMsg = errorMsg + "非法命令序列";
									} else if (code.equals("05")) {
										errorMsg = errorMsg + "签名错误";
									} else if (code.equals("06")) {
										errorMsg = "版本一致，无需升级";
									}
									onTransFailed(3, errorMsg);
								}

							}
						});
						fis.close();
					} catch (Exception e) {
						// An exception while opening the file or starting the upgrade clears
						// processing, closes the stream and reports code 3.
						processing = false;
						if (fis != null) {
							try {
								fis.close();
							} catch (Exception e2) {
							}
						}
						if (listener != null) {
							onTransFailed(3, "升级固件失败");
						}
					}
				}
			}
		}).start();
	}

}
