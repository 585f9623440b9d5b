/*
 * Controls a contactless card reader, identified by an app package and a device name, through
 * MasterController. Instances are cached per package-and-device key. Synchronous calls use an
 * inner RemoteInvoker that sends the device name first and returns the service's raw status code.
 * The asynchronous felicaCommand registers an OnCommandListener in ServiceVariable and with
 * MasterController, then sends the request. The listener's onListened later parses the reply,
 * unregisters itself through stopLocal, and calls onSuccess or onError. While the reader's saved
 * listener id is still registered, further asynchronous commands are ignored.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;
import android.text.TextUtils;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.RequestCode;
import com.landicorp.android.eptapi.service.ServiceVariable;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.DeviceKeys;
import com.landicorp.android.eptapi.utils.PausableHandler;
import com.landicorp.android.eptapi.utils.Precondition;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Felica读卡器设备<br>
 *
 */
public class FelicaReader {
	public static final int CARD_MIFS_S50 = 0;
	public static final int CARD_MIFS_S70 = 1;
	public static final int CARD_MIFS_PRO = 2;
	public static final int CARD_MIFS_PROS50 = 3;
	public static final int CARD_MIFS_PROS70 = 4;
	public static final int CARD_MIFS_TYPEB = 5;

	/**
	 * type a 寻卡
	 */
	public static final int OM_MIFS_TYPEA = 0;
	/**
	 * type b 寻卡
	 */
	public static final int OM_MIFS_TYPEB = 8;
	/**
	 * felica模式
	 */
	public static final int OM_MIFS_TYPEF = 0x10;
	
	/**
	 * 成功
	 */
	public static final int ERROR_NONE = 0;
	/**
	 * Also produced locally: RemoteInvoker returns it for an empty reply or a RequestException,
	 * and onListened reports it for empty response data or a device name mismatch.
	 */
	public static final int ERROR_FAIL = 1;
	
	public static final int ERROR_DEVICE_USED = 0x89;

	public static final int ERROR_ERRPARAM = 0x8B;				// 参数错误
	public static final int ERROR_DEVICE_DISABLE = 0x8D;
	
	/**
	 * 基带错误
	 */
	public static final int ERROR_TRANSERR = 0xA2;
	/**
	 * 协议错误
	 */
	public static final int ERROR_PROTERR = 0xA3;

	/**
	 * 多卡错误
	 */
	public static final int ERROR_MULTIERR = 0xA4;
	/**
	 * 卡不存在
	 */
	public static final int ERROR_NOCARD = 0xA5;
	/**
	 * 卡已存在
	 */
	public static final int ERROR_CARDEXIST = 0xA6;
	/**
	 * 读卡超时，卡没有在操作时间内放至到感应区
	 */
	public static final int ERROR_TIMEOUT = 0xA7;
	
	/*取消操作*/
	public static final int ERROR_ABNORMAL = 0xB4;
	/*卡无激活*/
	public static final int ERROR_CARDNOACT = 0xB3;
	
	
	public static final int ERROR_CRCERR = 3;
	public static final int ERROR_NOTAGERR = 2;
	public static final int ERROR_AUTHERR = 4;
	public static final int ERROR_PARITYERR = 5;
	public static final int ERROR_CODEERR = 6;

	public static final int ERROR_SERNRERR = 7;
	public static final int ERROR_NOTAUTHERR = 8;
	public static final int ERROR_BITCOUNTERR = 9;
	public static final int ERROR_BYTECOUNTERR = 10;
	public static final int ERROR_FRAMINGERR = 0x12;
	public static final int ERROR_OVFLERR = 0x11;

	public static final int PARAM_MIFS_SETCARDTYPE = 0x000D;
	public static final int PARAM_MIFS_TYPEBCONFIG = 0x000C;
	public static final int PARAM_MIFS_EMVCONFIG = 0x000E;
	public static final int PARAM_MIFS_SETFSC = 0x000F;
	public static final int PARAM_MIFS_GAINA = 0x0010;
	public static final int PARAM_MIFS_GAINB = 0x0011;
	public static final int PARAM_MIFS_CIDSUPPORT = 0x0012;
	public static final int PARAM_MIFS_CARRIER_SET = 0x0013;


	static final Logger logger = Logger.getLogger(FelicaReader.class);
	/**
	 * Keyed by DeviceKeys.createKey(packageName, deviceName), so one package can hold separate
	 * readers for different device names.
	 */
	private static Map<String, FelicaReader> sInstances = new ConcurrentHashMap<String, FelicaReader>();

	private String packageName;
	/**
	 * 设备名称
	 */
	private String deviceName = "USERCARD";

	private MasterController mMCtl;
	/**
	 * Id returned by ServiceVariable.saveListener for the latest asynchronous command; 0 until the
	 * first one. The pending check and stopLocal both look the listener up with it.
	 */
	private int mCommandListenerID = 0;

	private FelicaReader(String deviceName) {
		this.deviceName = deviceName;
		this.mMCtl = MasterController.getInstance();
	}

	private FelicaReader() {
		// A reader built without a device name uses USERCARD.
		this("USERCARD");
	}
	/**
	 * 获取默认应用包名的读卡器实例，相当于<code>getInstance(MasterController.getInstance().getDefaultAppName())</code>
	 *
	 * @return 读卡器实例
	 */
	public static FelicaReader getInstance() {
		return getInstance(MasterController.getInstance().getDefaultAppName());
	}

	public static FelicaReader getInstance(String packageName) {
		return getInstance(packageName, "USERCARD");
	}

	public static FelicaReader getInstance(String packageName, String deviceName) {
		Precondition.checkNotEmpty(packageName);
		Precondition.checkNotEmpty(deviceName);

		// The lock spans lookup and insert, so concurrent callers with the same key receive the
		// same instance.
		synchronized (sInstances) {
			String key = DeviceKeys.createKey(packageName, deviceName);
			if (sInstances.containsKey(key)) {
				return sInstances.get(key);
			} else {
				FelicaReader instance = new FelicaReader(deviceName);
				instance.packageName = packageName;
				sInstances.put(key, instance);
				return instance;
			}
		}
	}

	/**
	 * Removes every reader cached for the package and unregisters any listener still held for its
	 * asynchronous command. A ConcurrentHashMap key set tolerates removal while it is being
	 * iterated.
	 */
	private static void removeInstance(String packageName) {
		synchronized (sInstances) {
			for (String key : sInstances.keySet()) {
				if (DeviceKeys.matchPackageName(key, packageName)) {
					FelicaReader instance = sInstances.remove(key);
					if (instance != null) {
						// A non-null client id means the listener was installed with
						// MasterController and must also be uninstalled there.
						Integer clientId = ServiceVariable.removeListener(instance.packageName, instance.mCommandListenerID);
						if (clientId != null) {
							MasterController.getInstance().uninstallListener(instance.packageName, clientId.intValue());
						}
					}
				}
			}
		}
	}


	/**
	 * 开启读卡器，激活提前设置模式. 
	 * @param openMode 本参数为bit组合
	 * OM_MIFS_TYPEA 激活type a 寻卡；
	 * OM_MIFS_TYPEB 激活type b 寻卡；
	 * OM_MIFS_TYPEF 激活felica 寻卡
	 * @return 函数执行结果<br>
	 * 成功 <br>
	 * ERROR_NONE <br>
	 * 失败 
	 * ERROR_FAIL <br>
	 */
	public int openDevice(final int openMode){
		// The result is the service status, not a boolean. openMode is a bit set: OM_MIFS_TYPEA |
		// OM_MIFS_TYPEB | OM_MIFS_TYPEF is 0 | 8 | 0x10 = 0x18.
		return new RemoteInvoker(){

			@Override
			protected void onRequest(Parcel out) {
				out.writeInt(openMode);
			}
		}.invoke(RequestCode.FELICA_OPEN);
	}

	/**
	 * 设备关闭.
	 *
	 * @return 函数执行结果<br>
	 *         成功 <br>
	 *         ERROR_NONE <br>
	 *         失败
	 *         ERROR_FAIL <br>
	 */
	 public int closeDevice(){
		 // Sends only the device name that RemoteInvoker always writes.
		 return simpleRequest(RequestCode.FELICA_CLOSE);
	 }
	 
	/**
	 *  felica命令.<br>
	 * 
	 * @param sendData 要发送的数据byte [IN]
	 * @param recvData 卡片返回的数据byte [OUT] 
	 * @param waitTime 等待卡片返回时间 */
	    
	public int felicaCommand(
					 final int waitTime,
					 final byte[] sendData,
					 final BytesBuffer recvData 
					 ){
		// recvData must be non-null; sendData is not checked on this path.
		Precondition.checkNotNull(recvData);
				
		// This invoker always calls onResponse after reading the status, so recvData is filled
		// from the bytes that follow the status whatever code came back.
		return new RemoteInvoker(){

			@Override
			protected void onRequest(Parcel out) {
				out.writeInt(waitTime);
				out.writeByteArray(sendData);
			}
			
			@Override
			protected void onResponse(Parcel in){
				if(recvData != null)
					recvData.setData(in.createByteArray());
			}

		}.invoke(RequestCode.FELICA_COMMAND_SYNC);
	
	}
		 
	/**
	 * Synchronized, so two threads cannot both pass the pending check and start commands on one
	 * reader.
	 */
	public synchronized void felicaCommand(final int waitTime, final byte[] sendData, final OnCommandListener listener) throws RequestException {
		Precondition.checkNotNull(sendData);
		Precondition.checkNotNull(listener);

		// A listener still registered under the current id means an earlier command is pending. In
		// that case the call only logs and returns, and the new listener is never notified.
		if (ServiceVariable.getListener(packageName, mCommandListenerID) != null) {
			logger.error("### felicaCommand" + " has not finished! ###");
			return;
		}

		// Locking the listener keeps its started flag and reader binding consistent. A listener
		// already started on another reader is refused; restarting it on this reader is allowed.
		synchronized (listener) {
			if (listener.isStarted()) {
				if (listener.getReader() != this)
					throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
			}
			listener.setReader(this);
			listener.setStarted(true);
			listener.setDeviceName(deviceName);
			listener.setPackageName(packageName);
		}
		// The id is saved before sending so that onListened, stopLocal and the pending check can
		// all find this listener.
		mCommandListenerID = ServiceVariable.saveListener(packageName, listener);
		Parcel data = Parcel.obtain();
		// Request layout is the device name as GBK bytes, the wait time and the data to send,
		// which matches the prefix RemoteInvoker writes.
		data.writeByteArray(StringUtil.getGBK(deviceName));
		data.writeInt(waitTime);
		data.writeByteArray(sendData);
		try {
			mMCtl.installListener(packageName, listener);
			mMCtl.setTaskID(packageName, -1);
			// The listener is the reply target, so the result arrives later through onListened
			// rather than as a return value.
			mMCtl.request(packageName, RequestCode.FELICA_COMMAND_ASYNC, data, listener);
		} catch (RequestException e) {
			// On failure the listener is unregistered and its started flag cleared, so the next
			// call is not blocked. The exception is then rethrown.
			listener.stopLocal(mCommandListenerID);
			throw e;
		} finally {
			data.recycle();
		}
	}

	/**
	 * 设置参数.<br>
	 * 
	 * @param name 
	 *                  <br>   
	 * @param value 
	 *                  <br>
	 * @return 函数执行结果<br>
	 * 成功 <br>
	 * ERROR_NONE <br>
	 * 失败 <br>
	 * ERROR_FAIL
	 * <br>查询错误码
	 */
	public int setParamConfig(final int name,final int value){
		// Sends name and value after the device name and returns the service status code.
		return new RemoteInvoker(){

			@Override
			protected void onRequest(Parcel out) {
				out.writeInt(name);
				out.writeInt(value);
			}
			
		}.invoke(RequestCode.FELICA_SET_PARAM_CONFIG);
	}
	
	/**
	 * For requests that carry nothing but the device name and need no reply data.
	 */
	private int simpleRequest(int requestCode) {
		return new RemoteInvoker() {
		}.invoke(requestCode);
	}


	/**
	 * felica命令回调对象
	 *
	 */
	public static abstract class OnCommandListener extends BaseRemoteListener {
		
		public static final int ID = 2563;

		public final int getEventId() {
			return ID;
		}

		/**
		 * Reply layout is an error int, a byte array and an optional device name string. Every
		 * path calls stopLocal before the callback, so a new felicaCommand started from onSuccess
		 * or onError passes the pending check.
		 */
		protected final void onListened(Parcel reply) {
			int error = reply.readInt();
			logger.debug("# onListened | dataSize: " + reply.dataSize() + ", error: " + error);
			if (error != ERROR_NONE) {
				stopLocal(reader.mCommandListenerID);
				onError(error);
				return;
			}

			byte[] responseData = reply.createByteArray();
			// Null or empty response data counts as failure even when the error code is
			// ERROR_NONE.
			if ((responseData == null) || (responseData.length == 0)) {
				stopLocal(reader.mCommandListenerID);
				onError(ERROR_FAIL);
				return;
			}
			logger.debug("# onListened | responseSize: " + responseData.length);

			// The device name is optional. When it is present, non-empty and different from this
			// listener's device name, the result is reported as ERROR_FAIL instead of delivered.
			if (reply.dataAvail() > 0) {
				String replyDeviceName = reply.readString();
				logger.debug("# onListened | this.deviceName: " + deviceName + ", deviceName: " + replyDeviceName);
				if (!TextUtils.isEmpty(replyDeviceName) && !replyDeviceName.equals(this.deviceName)) {
					stopLocal(reader.mCommandListenerID);
					onError(ERROR_FAIL);
					return;
				}
			}
			stopLocal(reader.mCommandListenerID);
			onSuccess(responseData);
		}

		/**
		 * @param data
		 *            接收的数据
		 *            执行felicaCommand成功后，异步通知执行结果（数据将从本回调方法中异步返回）
		 */
		public abstract void onSuccess(byte[] data);

		/**
		 * 执行felicaCommand失败后，异步通知执行结果（错误码将从本回调方法中异步返回）
		 */
		public abstract void onError(int reason);

		public OnCommandListener() {
			super();
		}

		/**
		 * Passes the PausableHandler through to RemoteListener unchanged.
		 */
		public OnCommandListener(PausableHandler handler) {
			super(handler);
		}

	}

	/**
	 * Holds the binding that felicaCommand sets on a listener: the reader, the device and package
	 * names, and whether a command is in progress.
	 */
	private static abstract class BaseRemoteListener extends RemoteListener {
		protected String deviceName;
		protected boolean isStarted;

		/**
		 * Back-reference used by stopLocal for the package name and by onListened for the listener
		 * id.
		 */
		protected FelicaReader reader;

		public BaseRemoteListener() {
			super();
		}

		public BaseRemoteListener(PausableHandler handler) {
			super(handler);
		}

		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}

		public FelicaReader getReader() {
			return reader;
		}

		void setReader(FelicaReader reader) {
			this.reader = reader;
		}
		
		public void setStarted(boolean isStarted) {
			this.isStarted = isStarted;
		}

		public boolean isStarted() {
			return isStarted;
		}

		/**
		 * Clears started under the listener's lock, removes the listener from ServiceVariable, and
		 * uninstalls it from MasterController only when a client id comes back.
		 */
		protected void stopLocal(int listenerID) {
			FelicaReader reader = this.reader;
			synchronized (this) {
				setStarted(false);
			}
			Integer clientId = ServiceVariable.removeListener(reader.packageName, listenerID);
			if (clientId == null)
				return;

			MasterController.getInstance().uninstallListener(reader.packageName, clientId.intValue());
		}

		@Override
		public void onDetached() {
			synchronized (this) {
				setStarted(false);
			}
		}
	}
	
	/**
	 * Returns the raw status int rather than a boolean, and calls onResponse after the status
	 * whatever its value.
	 */
	private abstract class RemoteInvoker {
		public final int invoke(int requestCode) {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				// The device name goes first on every request so the service knows which reader is
				// meant.
				data.writeByteArray(StringUtil.getGBK(deviceName));
				onRequest(data);
				mMCtl.request(packageName, requestCode, data, reply);
				// An empty reply becomes ERROR_FAIL without reading a status.
				if (reply.dataAvail() == 0) {
					logger.error("RemoteInvoker | reply data error!");
					return ERROR_FAIL;
				}

				int result = reply.readInt();
				onResponse(reply);
				return result;
			} catch (RequestException e) {
				e.printStackTrace();
				return ERROR_FAIL;
			} finally {
				data.recycle();
				reply.recycle();
			}
		}

		protected void onRequest(Parcel out) {
		}

		protected void onResponse(Parcel in) {

		}
	}
}
