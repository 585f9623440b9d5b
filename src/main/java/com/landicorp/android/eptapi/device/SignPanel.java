/*
 * Acts as a client proxy for a signing pad and its related image tools, sending each operation to
 * MasterController as a Parcel request under a package name. For synchronous calls, RemoteInvoker
 * reads a status int from the reply and passes any remaining bytes to a per-call onResponse. For
 * startSign, the result arrives later through an OnSignListener. That listener is registered in
 * ServiceVariable under mOnSignListenerID, and it unregisters itself when its event arrives. While
 * that registration exists, a second startSign and endSign both refuse to run, so a session goes
 * startSign, event, then endSign.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.RequestCode;
import com.landicorp.android.eptapi.service.ServiceVariable;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.DeviceKeys;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.landicorp.android.eptapi.utils.PausableHandler;
import com.landicorp.android.eptapi.utils.Precondition;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 手写板设备类。<br>
 * </p>
 */
 public class SignPanel {
	
	/**
	 * Static so that the nested OnSignListener can log through it too.
	 */
	static final Logger logger=Logger.getLogger(SignPanel.class);
	
	/**
	 * Keyed by DeviceKeys.createKey(packageName, deviceName), so the same device name under two
	 * packages yields two separate instances.
	 */
	private static Map<String, SignPanel> sInstances = new ConcurrentHashMap<String, SignPanel>();
	/**
	 * Id returned by ServiceVariable.saveListener in the latest startSign, and 0 before any start.
	 * Lookups with it tell whether a sign event is still pending.
	 */
	private int mOnSignListenerID = 0;
	private MasterController mMCtl =  MasterController.getInstance();
	private String deviceName;
	private String packageName;
	/**
	 * packageName is not set here; getInstance assigns it right after construction.
	 */
	private SignPanel(String deviceName) {
		this.deviceName = deviceName ;
	}
	
	/**
	 * 获取SignPanel设备实例。
	 * 
	 * @param deviceName
	 *            设备名称。
	 * @return SignPanel。
	 */
	public static SignPanel getInstance(String deviceName) {
		// Delegates with the controller's default app name as the package.
		return getInstance(MasterController.getInstance().getDefaultAppName(),
				deviceName);
	}
	
	public static SignPanel getInstance(String packageName,String deviceName){
		Precondition.checkNotEmpty(packageName);
		Precondition.checkNotEmpty(deviceName);
		// The lock makes the containsKey, get and put sequence atomic, so concurrent callers with
		// the same key share one instance.
		synchronized (sInstances) {
			String key = DeviceKeys.createKey(packageName,deviceName);
			if (sInstances.containsKey(key)) {
				return sInstances.get(key);
			} else {
				SignPanel sp = new SignPanel(deviceName);
				sp.packageName = packageName;
				sInstances.put(key, sp);
				return sp;
			}
		}		
	}
	
	/**
	 * Drops every cached panel belonging to packageName and uninstalls any sign listener still
	 * registered for it. Removing entries while iterating keySet is permitted by
	 * ConcurrentHashMap's weakly consistent iterator.
	 */
	private static void removeInstance(String packageName) {
		synchronized (sInstances) {
			for (String key : sInstances.keySet()) {
				if (DeviceKeys.matchPackageName(key, packageName)) {
					SignPanel device = sInstances.remove(key);
					if (device != null) {
						Integer clientID = ServiceVariable.removeListener(
								device.packageName, device.mOnSignListenerID);
						if (clientID != null) {
							MasterController.getInstance().uninstallListener(
									packageName, clientID);
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * 启用设备。<br>
	 * 所有的设备，在使用之前必须首先调用这个接口（除非特别声明）。<br>
	 * 
	 * @return <code>true</code>：启用成功，设备可使用<br>
	 *         <code>false</code>：启用失败，设备被占用或锁定，此时应提示用户重试。
	 */
	public boolean openDevice() {
		// Yields true only when the reply's first int equals EM_SUCCESS.
		return new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel data) {
				// Device names are sent as GBK bytes, and every device-scoped request in this
				// class uses this form.
				data.writeByteArray(StringUtil.getGBK(deviceName));
			}
		}.invoke(RequestCode.SIGNPANEL_OPEN);
	}
	
	/**
	 * 关闭设备。<br>
	 * 关闭设备之后，将释放对设备的占用，供其他设备使用。<br>
	 * 
	 * @return <code>true</code>：释放成功。<br>
	 *         <code>false</code>：释放失败，设备已经被释放。
	 */
	
	public boolean closeDevice() {
		// Unregisters any pending sign listener first, so no event is still expected once the
		// device is released.
		stopSignLocal();
		return new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel data) {
				data.writeByteArray(StringUtil.getGBK(deviceName));
			}
		}.invoke(RequestCode.SIGNPANEL_CLOSE);
	}
	
	private void stopSignLocal(){
		// Returns null when no listener is stored under this id, and in that case nothing is
		// uninstalled from the controller.
		Integer clientID=ServiceVariable.removeListener(packageName,mOnSignListenerID);
		if(clientID!=null){
			mMCtl.uninstallListener(packageName,clientID);
		}
	}
	

	/**
	 * 开始签名。<br>
	 * 
	 * @param signName
	 *            签名名称。
	 * @param timeOut
	 *            超时时间。
	 * @param onSignListener
	 *            监听器。
	 */
	public void startSign(final String signName,final int timeOut, OnSignListener onSignListener) throws RequestException {
		Precondition.checkNotNull(onSignListener);
		Precondition.checkNotNull(signName);
		// A listener still registered means the previous sign event has not arrived yet. The call
		// is dropped with only a log entry and no exception.
		if(ServiceVariable.getListener(packageName, mOnSignListenerID)!=null){
			logger.error("### startSign has not finished! ###");
			return;
		}
		// Locking on the listener keeps two concurrent starts from binding it at once. A listener
		// that is still started on a different panel is rejected.
		synchronized (onSignListener) {
			if(onSignListener.isStarted()&&onSignListener.getSignPanel()!=this){
				throw new IllegalArgumentException(
						"one listener cannot be used to listen two devices!");
			}
			onSignListener.setSignPanel(this);
			onSignListener.setStarted(true);
			onSignListener.setPackageName(packageName);
		}
		
		// The id is saved before the request is sent, so the listener's own stopSignLocal can find
		// and remove this registration when the event comes back.
		mOnSignListenerID = ServiceVariable.saveListener(packageName, onSignListener);
		new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel data) {
				data.writeByteArray(StringUtil.getGBK(deviceName));
				data.writeByteArray(StringUtil.getGBK(signName));
				// Negative timeouts are sent as 0, for example -5 becomes 0.
				data.writeInt(timeOut < 0 ? 0 : timeOut);
			}
		}.invoke(RequestCode.SIGNPANEL_START, onSignListener);
	}
	
	/**
	 * 停止签名。
	 */
	@Deprecated
	public boolean stopSign(){
		// Performs the same local cleanup as closeDevice, then sends the stop request instead of
		// close.
		stopSignLocal();
		return new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel data) {
				data.writeByteArray(StringUtil.getGBK(deviceName));
			}
		}.invoke(RequestCode.SIGNPANEL_STOP);
	}
	
	/**
	 * 结束签名流程。
	 * 
	 */
	public void endSign() {
		// Refuses until the listener has been removed, which happens once onListened runs for the
		// signed, cancelled, timeout or failure event.
		if(ServiceVariable.getListener(packageName, mOnSignListenerID)!=null){
			logger.error("### sign panel should be confirmed or canelled before end sign! ###");
			return;
		}
		// Builds the request directly, without a reply Parcel. A RequestException is printed and
		// swallowed, and the Parcel is recycled in finally.
		Parcel data = Parcel.obtain();
		data.writeByteArray(StringUtil.getGBK(deviceName));
		try {
			mMCtl.request(
					packageName,
					RequestCode.SIGNPANEL_END, data);
		} catch (RequestException e) {
			e.printStackTrace();
		} finally {
			data.recycle();
		}
	}
	
	
	/**
	 * 设置签名参数。
	 * 
	 * @param cmd
	 *            签名命令
	 * @param param
	 *            设置参数（0~10）
	 * @return <code>true</code>：设置成功。
	 */
	public boolean setSignParam(final SignCmd cmd,final int param){
		// Returns false without sending anything when checkNotInRange reports that param lies
		// outside 0 to 10.
		if(Precondition.checkNotInRange(param, 0, 10))
			return false;
		return new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel data) {
				data.writeByteArray(StringUtil.getGBK(deviceName));
				// Commands travel one-based, so CHECKSIGNED is sent as 1 and SETPENTHICK as 7.
				data.writeInt(cmd.ordinal() + 1);
				data.writeInt(param);
			}
		}.invoke(RequestCode.SIGNPANEL_SET_PARAM);
	}
	
	/**
	 * 获取指定签名参数。
	 * 
	 * @param cmd
	 *            签名命令。
	 * @param param
	 *            返回下位机签名参数。
	 * @return <code>true</code>：获取成功。
	 */
	public boolean getSignParam(final SignCmd cmd,
			final IntegerBuffer param){
		Precondition.checkNotNull(cmd);
		Precondition.checkNotNull(param);
		return new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel data) {
				data.writeByteArray(StringUtil.getGBK(deviceName));
				data.writeInt(cmd.ordinal() + 1);
			}

			@Override
			protected void onResponse(Parcel reply) {
				if (param != null)
					param.setData(reply.readInt());
			}
		}.invoke(RequestCode.SIGNPANEL_GET_PARAM);
	}
	
	/**
	 * 获取签名数据。<br>
	 * 
	 * @param signData
	 *            签名数据流。
	 * @param seqNum
	 *            签名次数。
	 * @return <code>false</code>：获取失败。<br>
	 *         <code>true</code>：表示成功获取签名数据。
	 */
	public boolean getSignData(final BytesBuffer signData,
			final IntegerBuffer seqNum){
		Precondition.checkNotNull(signData);
		Precondition.checkNotNull(seqNum);
		return new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel data) {
				data.writeByteArray(StringUtil.getGBK(deviceName));
			}

			@Override
			protected void onResponse(Parcel reply) {
				// The reply after the status must hold the sequence int before the byte array.
				// Reading them in the other order would misparse both.
				if (seqNum != null)
					seqNum.setData(reply.readInt());
				if (signData != null)
					signData.setData(reply.createByteArray());
			}
		}.invoke(RequestCode.SIGNPANEL_GET_SIGN_DATA);
	}
	
	/**
	 * JBIG压缩。
	 * 
	 * @param origData
	 *            图片数据。
	 * @param compressedData
	 *            压缩后数据。
	 * @param dataType
	 *            压缩数据对应的JBIG类型。
	 * @return <code>true</code>压缩成功；<code>false</code>压缩失败。
	 */
	public final boolean jbigCompression(final byte[] origData,
			final BytesBuffer compressedData, final IntegerBuffer dataType){
		Precondition.checkNotNull(origData);
		Precondition.checkNotNull(compressedData);
		Precondition.checkNotNull(dataType);
		return new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel data) {
				// Sends no device name; only the raw image bytes go into the request.
				data.writeByteArray(origData);
			}

			@Override
			protected void onResponse(Parcel reply) {
				// The type int is read unconditionally to advance past it to the byte array.
				// dataType is updated only for 0 (BMP) or 1 (PBM), and any other value leaves it
				// unchanged.
				int dataTypeTmp = reply.readInt();
				if (dataType != null) {
					switch (dataTypeTmp) {
					case DATA_TYPE_BMP:
						dataType.setData(DATA_TYPE_BMP);
						break;
					case DATA_TYPE_PBM:
						dataType.setData(DATA_TYPE_PBM);
						break;
					}
				}
				if (compressedData != null)
					compressedData.setData(reply.createByteArray());
			}
		}.invoke(RequestCode.SIGNPANEL_JBIG_COMPRESSION);
	}
	
	/**
	 * JBIG解压。
	 * 
	 * @param origData
	 *            要解压的数据。
	 * @param dataType
	 *            数据对应的JBIG类型。
	 * @param uncompressedData
	 *            解压后的图片数据。
	 * @return 解压结果。<br>
	 *         <code>true</code>：成功。<br>
	 *         <code>false</code>：失败。
	 */
	public final boolean jbigDecompression(final byte[] origData,
			final int dataType, final BytesBuffer uncompressedData){
		Precondition.checkNotNull(origData);
		Precondition.checkNotNull(uncompressedData);
		// Any type other than BMP or PBM fails here with an exception before a request is made.
		if (dataType != DATA_TYPE_BMP && dataType != DATA_TYPE_PBM) {
			throw new IllegalArgumentException("dataType illegal");
		}
		return new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel data) {
				data.writeByteArray(origData);
				data.writeInt(dataType);
			}

			@Override
			protected void onResponse(Parcel reply) {
				if (uncompressedData != null)
					uncompressedData.setData(reply.createByteArray());
			}
		}.invoke(RequestCode.SIGNPANEL_JBIG_DECOMPRESSION);
	}

	
	/**
	 * 将位图转换为打印数据。<br>
	 * 
	 * @param srcBitmap
	 *            位图数据
	 * @param pSendBuff
	 *            传给打印机打印的数据缓冲区，调用者提供
	 * @return <code>true</code>：生成打印数据成功；<code>false</code>：生成打印数据失败
	 */
	public boolean transBitmapToPrinter(final byte[] srcBitmap,
			final BytesBuffer pSendBuff){
		Precondition.checkNotNull(srcBitmap);
		Precondition.checkNotNull(pSendBuff);
		return new RemoteInvoker() {
			@Override
			protected void onRequest(Parcel data) {
				data.writeByteArray(srcBitmap);
			}

			@Override
			protected void onResponse(Parcel reply) {
				if (pSendBuff != null)
					pSendBuff.setData(reply.createByteArray());
			}
		}.invoke(RequestCode.SIGNPANEL_TRANS_BITMAP_TO_PRINTER);
	}
	
	/**
	 * Callback for one asynchronous signing session. startSign binds it to a panel, and onListened
	 * decodes the event Parcel and routes it to exactly one of the four abstract methods.
	 */
	public static abstract class OnSignListener extends RemoteListener {
		public static final int ID = 0x0901;
		/**
		 * Package-private alias of the outer EM_RECONNECT code.
		 */
		static final int RECONNECT = EM_RECONNECT;
		private SignPanel device;
		/**
		 * True from startSign until the event arrives or the listener is detached. Writes to it
		 * are guarded by synchronizing on the listener.
		 */
		private boolean isStarted;

		public void setStarted(boolean isStarted) {
			this.isStarted = isStarted;
		}

		public boolean isStarted() {
			return isStarted;
		}

		public OnSignListener() {
			super();
		}

		public OnSignListener(PausableHandler handler) {
			super(handler);
		}

		@Override
		protected final void onListened(Parcel data) {
			stopSignLocal();
			if (data.dataAvail() == 0) {
				logger.error("# OnSignListener | onListened | reply data error!");
				onFail(EM_ERROR);
				return;
			}
			// Event layout is eventID int, then device name string, then on success a command int
			// and a result int.
			int eventID = data.readInt();
			String deviceName = data.readString();
			if (!device.deviceName.equals(deviceName)) {
				logger.error("# OnSignListener | onListened | device name error: "
						+ deviceName);
				onFail(EM_ERROR);
				return;
			}
			if (eventID != EM_SUCCESS) {
				onFail(eventID);
				return;
			}
			int respCommand = data.readInt();
			int respResult = data.readInt();
			// START.ordinal()+1 is 1, so any other command value is treated as EM_ERROR.
			if (respCommand != ESP_RES_CMD.START.ordinal() + 1) {
				logger.error("# OnSignListener | onListened | cmd error: "
						+ respCommand);
				onFail(EM_ERROR);
				return;
			}
			// For example, event 0 with a matching name, command 1 and result 50 calls onCancel.
			// Result 138 calls onTimeout, and a value such as 51 goes to onFail(51).
			if (respResult == EM_SUCCESS) {
				onSigned();
			} else if (respResult == EM_CANCEL) {
				onCancel();
			} else if (respResult == EM_TIMEOUT) {
				onTimeout();
			} else {
				onFail(respResult);
			}
		}
		
		private void stopSignLocal(){
			// Takes a local copy of the panel reference before clearing the started flag, then
			// removes the registration through the panel.
			SignPanel device=this.device;
			synchronized(this){
				setStarted(false);
			}
			device.stopSignLocal();
		}

		public SignPanel getSignPanel() {
			return device;
		}

		void setSignPanel(SignPanel device) {
			this.device = device;
		}

		@Override
		public void onDetached() {
			synchronized(this){
				setStarted(false);
			}
		}

		@Override
		public final int getEventId() {
			return ID;
		}

		public abstract void onSigned();

		public abstract void onCancel();

		public abstract void onFail(int errorCode);

		public abstract void onTimeout();
	}

	/**
	 * Template for synchronous calls: onRequest fills the request, and onResponse reads whatever
	 * follows the status int.
	 */
	private abstract class RemoteInvoker {
		protected void onRequest(Parcel data) {
		}

		protected void onResponse(Parcel reply) {
		}

		/**
		 * Returns false on an empty reply, a non-success status or a RequestException. Both
		 * Parcels are recycled in every case.
		 */
		final boolean invoke(int requestCode) {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				onRequest(data);
				mMCtl.request(
						packageName,
						requestCode, data, reply);
				if (reply.dataAvail() == 0) {
					logger.error("# RemoteInvoker | invoke["
							+ RequestCode.getDescription(requestCode)
							+ "]| reply data error!");
					return false;
				} else {
					int respValue = reply.readInt();
					if (respValue != SignPanel.EM_SUCCESS) {
						logger.warn("invoke["
								+ RequestCode.getDescription(requestCode)
								+ "] | error: " + respValue);
						return false;
					}
				}
				// A reply that holds only the status skips onResponse, so overrides never read
				// past the end.
				if (reply.dataAvail() > 0) {
					onResponse(reply);
				}
				return true;
			} catch (RequestException e) {
				e.printStackTrace();
				return false;
			} finally {
				data.recycle();
				reply.recycle();
			}
		}

		/**
		 * Installs the listener with the controller before sending, so the event can be delivered.
		 * On a RequestException it unbinds the listener and rethrows to the caller.
		 */
		final void invoke(int requestCode, OnSignListener listener) throws RequestException {
			Parcel data = Parcel.obtain();
			try {
				onRequest(data);
				mMCtl.installListener(packageName, listener);
				mMCtl.request(
						packageName,
						requestCode, data,listener);				
			} catch (RequestException e) {
				listener.stopSignLocal();
				throw e;
			} finally {
				data.recycle();
			}
		}
	}

	/**
	 * Sent one-based, so START corresponds to command 1 in onListened.
	 */
	public enum ESP_RES_CMD {
		START, HANDSHAKE, NUMS
	};

	/**
	 * Sent as ordinal()+1, so reordering or inserting constants changes the values on the wire.
	 */
	public enum SignCmd {
		CHECKSIGNED, LANGUAGE, DATAFORMAT, DEJBIGDATAFMT, CALLBRATE, STORAGE, SETPENTHICK;
	};
	
	/**
	 * 数据类型为BMP格式[解压前]。
	 */
	public static final int DATA_TYPE_BMP = 0;
	/**
	 * 数据类型为PBM格式[解压前]。
	 */
	public static final int DATA_TYPE_PBM = 1;
	
	/**
	 * 执行成功。
	 */
	public static final int EM_SUCCESS = 0;
	/**
	 * 操作失败。
	 */
	public static final int EM_ERROR = 0x0001;
	/**
	 * 客户中止签字。
	 */
	public static final int EM_CANCEL = 50;
	/**
	 * 签字操作中通讯失败。
	 */
	public static final int EM_SIGN_COMMERR = 51;
	/**
	 * 设备被占用。
	 */
	public static final int EM_DEVICE_USED = 137;
	/**
	 * 超时。
	 */
	public static final int EM_TIMEOUT = 138;
	/**
	 * 参数错误。
	 */
	public static final int EM_ERRPARAM = 139;
	/**
	 * 句柄错误。
	 */
	public static final int EM_ERRHANDLE = 140;
	/**
	 * 设备未启用。
	 */
	public static final int EM_DEVICE_DISABLE = 141;
	/**
	 * 内存分配错误。
	 */
	public static final int EM_ALLOCERR = 142;
	
	/*************** 自定义Event事件 ************************/
	
	/**
	 * 取消打开串口或连接手写板失败
	 */
	public static final int EM_ABOLISH = 0x001B;
	
	/**
	 * 断线重连事件
	 */
	public static final int EM_RECONNECT = 0xFDC1;
	
	/**
	 * 断线事件
	 */
	public static final int EM_DISCONNECT = 0xFDC2;
}
