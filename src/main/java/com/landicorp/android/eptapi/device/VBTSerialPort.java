package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.RequestCode;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.landicorp.android.eptapi.utils.Precondition;
import com.landicorp.android.eptapi.utils.StringUtil;

/**
 * 蓝牙串口类。<br>
 */
public class VBTSerialPort {
	static final Logger logger=Logger.getLogger(VBTSerialPort.class);
	private volatile boolean isOpen;
	private MasterController mMCtl =  MasterController.getInstance();
	private String deviceName;
	private String packageName;
	
		/**
		 * 构造VBTSerialPort实例。
		 * 
		 * @param deviceName
		 *            设备名称。
		 */
		public VBTSerialPort(String deviceName) {
			this.deviceName = deviceName;
			this.packageName = MasterController.getInstance().getDefaultAppName();
		}
		
		/**
		 * 打开串口。<br>
		 * 
		 * @param baudRate
		 *            波特率，有如下值：<br>
		 *            <li>{@link #BPS_115200}</li> <li>
		 *            {@link #BPS_57600}</li> <li>{@link #BPS_38400}</li> <li>
		 *            {@link #BPS_28800}</li> <li>{@link #BPS_19200}</li> <li>
		 *            {@link #BPS_14400}</li> <li>{@link #BPS_9600}</li> <li>
		 *            {@link #BPS_4800}</li> <li>{@link #BPS_2400}</li> <li>
		 *            {@link #BPS_1200}</li>
		 * @param checkBits
		 *            校验位，有如下值：<br>
		 *            <li>{@link #PAR_EVEN}</li> <li>{@link #PAR_NONE}
		 *            </li> <li>{@link #PAR_ODD}</li>
		 * @param dataBits
		 *            数据位，有如下值：<br>
		 *            <li>{@link #DBS_7}</li> <li>{@link #DBS_8}</li>
		 * @return 打开串口的结果：<br>
		 *         <li>{@link #BTBASE_CONNECTED}：设备已经连接</li> <li>
		 *         {@link #BTBASE_UNPAIRED}：请求配对</li> <li>
		 *         {@link #BTBASE_DISENABLE}：开启蓝牙失败</li><li>
		 *         {@link #BTBASE_UNAVAILABLE}：蓝牙硬件不可用</li> <li>
		 *         {@link #BTBASE_DISCONNECT}：蓝牙服务端已断开或被屏蔽，可尝试重新连接</li><li>
		 *         {@link #BTBASE_CONNECT_FAIL}：蓝牙已设置过连接蓝牙设备，但连接失败</li><li>
		 *         {@link #BTBASE_COMM_OCCUPIED}：蓝牙已设置过连接蓝牙设备，但端口被占用</li> <br>
		 *         其它错误值：<br>
		 *         <li>{@link #ERROR_NONE}：成功</li><li>
		 *         {@link #ERROR_UNKNOWN}：返回值错误，无法获取返回值</li><li>
		 *         {@link #ERROR_FAIL}：失败</li><li>
		 *         {@link #ERROR_DEVICE_DISABLE}：设备未启用</li><li>
		 *         {@link #ERROR_HANDLE}：操作失败</li><li>
		 *         {@link #ERROR_ABNORMAL}：执行结果和预期结果不一致</li>
		 */
		public int open(final int baudRate, final int checkBits,final int dataBits){
			int result = new RemoteInvoker() {
				@Override
				protected void onRequest(Parcel data) {
					data.writeInt(baudRate);
					data.writeInt(checkBits);
					data.writeInt(dataBits);
				}
			}.invoke(RequestCode.VBT_SERIALPORT_OPEN);
			isOpen = result == ERROR_NONE;
			return result;
		}
		
		/**
		 * 关闭串口。<br>
		 * 
		 * @return 关闭串口的结果，有如下值：<br>
		 *         <li>{@link #ERROR_NONE}：成功</li><li>
		 *         {@link #ERROR_UNKNOWN}：返回值错误，无法获取返回值</li><li>
		 *         {@link #ERROR_FAIL}：失败</li><li>
		 *         {@link #ERROR_DEVICE_DISABLE}：设备未启用</li><li>
		 *         {@link #ERROR_HANDLE}：操作失败</li><li>
		 *         {@link #ERROR_ABNORMAL}：执行结果和预期结果不一致</li>
		 */
		public int close(){
			if(!isOpen){
				return ERROR_HANDLE;
			}
			int result = new RemoteInvoker() {}
					.invoke(RequestCode.VBT_SERIALPORT_CLOSE);
			if (result == ERROR_NONE)
				isOpen = false;
			return result;
		}
		
		/**
		 * 向串口输出数据。<br>
		 * 
		 * @param sendData
		 *            数据缓存区。
		 * @param timeout
		 *            操作超时。
		 * @return 操作结果，有如下值：<br>
		 *         <li>{@link #ERROR_NONE}：成功</li><li>
		 *         {@link #ERROR_UNKNOWN}：返回值错误，无法获取返回值</li><li>
		 *         {@link #ERROR_FAIL}：失败</li><li>
		 *         {@link #ERROR_DEVICE_DISABLE}：设备未启用</li><li>
		 *         {@link #ERROR_HANDLE}：操作失败</li><li>
		 *         {@link #ERROR_ABNORMAL}：执行结果和预期结果不一致</li>
		 */
		public int write(final byte[] sendData,final int timeout) {
			Precondition.checkArgument(timeout >= 0, "timeout can't be negative!");
			if (!isOpen)
				return ERROR_HANDLE;
			return new RemoteInvoker() {
				@Override
				protected void onRequest(Parcel data) {
					data.writeByteArray(sendData);
					data.writeInt(timeout);
				}
			}.invoke(RequestCode.VBT_SERIALPORT_WRITE);
		}
		
		/**
		 * 从串口读取数据。<br>
		 * 指定读取字节数和超时时间。<br>
		 * 
		 * @param expectedLen
		 *            期望的长度
		 * @param buffer
		 *            读取到的数据。
		 * @param timeout
		 *            操作超时。
		 * @return 操作结果，有如下值：<br>
		 *         <li>{@link #ERROR_NONE}：成功</li><li>
		 *         {@link #ERROR_UNKNOWN}：返回值错误，无法获取返回值</li><li>
		 *         {@link #ERROR_FAIL}：失败</li><li>
		 *         {@link #ERROR_DEVICE_DISABLE}：设备未启用</li><li>
		 *         {@link #ERROR_HANDLE}：操作失败</li><li>
		 *         {@link #ERROR_ABNORMAL}：执行结果和预期结果不一致</li>
		 */
		public int read(final int expectedLen,final BytesBuffer buffer,final int timeout) {
			Precondition.checkArgument(expectedLen >= 0, "expectedLen can't be negative!");
			Precondition.checkArgument(timeout >= 0, "timeout can't be negative!");
			if (!isOpen)
				return ERROR_HANDLE;
			return new RemoteInvoker() {
				@Override
				protected void onRequest(Parcel data) {
					data.writeInt(expectedLen);
					data.writeInt(timeout);
				}

				@Override
				protected void onResponse(Parcel reply) {
					if(buffer!=null){
						if(reply.dataAvail()>0){
							buffer.setData(reply.createByteArray());
						}
					}
				}
			}.invoke(RequestCode.VBT_SERIALPORT_READ);
		}
		/**
		 * 监测串口数据缓冲区是否为空。<br>
		 * 
		 * @return <code>true</code>：缓冲区为空<br>
		 *         <code>false</code>：缓冲区不为空
		 */
		public boolean isBufferEmpty() {
			if (!isOpen)
				return true;
			final IntegerBuffer baseStatus = new IntegerBuffer();
			return !(new RemoteInvoker() {
				@Override
				protected void onResponse(Parcel reply) {
					baseStatus.setData(reply.readInt());
				}
			}.invoke(RequestCode.VBT_SERIALPORT_IS_BUFFER_EMPTY) == ERROR_NONE && baseStatus
					.getData() == BTBASE_CONNECTED);
		}
		
		/**
		 * 清空接收缓冲区。<br>
		 * 
		 * @return 操作结果，{@link #ERROR_NONE}表示成功
		 */
		public int clearBuffer() {
			if (!isOpen) {
				return ERROR_HANDLE;
			}
			return new RemoteInvoker() {}
					.invoke(RequestCode.VBT_SERIALPORT_CLEAR_BUFFER);
		}
		
		/**
		 * 获取串口连接状态。<br>
		 * 
		 * @return 串口状态，有如下值：<br>
		 *         {@link #BTBASE_CONNECTED}：已连接。<br>
		 *         {@link #BTBASE_UNPAIRED}：未配对。<br>
		 *         {@link #BTBASE_DISENABLE}：未打开。<br>
		 *         {@link #BTBASE_UNAVAILABLE}：不可用。<br>
		 *         {@link #BTBASE_DISCONNECT}：已断线。<br>
		 *         {@link #BTBASE_CONNECT_FAIL}：连接失败。<br>
		 *         {@link #BTBASE_ERROR_PARAM}：错误参数。<br>
		 *         {@link #BTBASE_SET_FAIL}：设置参数失败。
		 */
		public int getBaseState() {
			final IntegerBuffer status = new IntegerBuffer();
			int result = new RemoteInvoker() {
				@Override
				protected void onResponse(Parcel reply) {
					status.setData(reply.readInt());
				}
			}.invoke(RequestCode.VBT_SERIALPORT_GET_BASE_STATE);
			return result == ERROR_NONE ? status.getData() : result;
		}
		
		private abstract class RemoteInvoker {
			protected void onRequest(Parcel data) {
			}
			protected void onResponse(Parcel reply) {
			}
			public final int invoke(final int requestCode) {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeByteArray(StringUtil.getGBK(deviceName));
					onRequest(data);
					mMCtl.request(
							packageName,
							requestCode, data, reply);
					if (reply.dataAvail() == 0) {
						logger.error("# RemoteInvoker | reply data error!");
						return ERROR_FAIL;
					}
					int respValue = reply.readInt();
					onResponse(reply);
					return respValue;
				} catch (RequestException e) {
					e.printStackTrace();
					return ERROR_FAIL;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}
		}
		
		/** 波特率：1200。 */
		public static final int BPS_1200 = 0x01;
		/** 波特率：2400。 */
		public static final int BPS_2400 = 0x02;
		/** 波特率：4800。 */
		public static final int BPS_4800 = 0x03;
		/** 波特率：9600。 */
		public static final int BPS_9600 = 0x04;
		/** 波特率：14400。 */
		public static final int BPS_14400 = 0x05;
		/** 波特率：28800。 */
		public static final int BPS_28800 = 0x06;
		/** 波特率：19200。 */
		public static final int BPS_19200 = 0x07;
		/** 波特率：57600。 */
		public static final int BPS_57600 = 0x08;
		/** 波特率：115200。 */
		public static final int BPS_115200 = 0x09;
		/** 波特率：38400。 */
		public static final int BPS_38400 = 0x0A;
		/** 校验位：无校验。 */
		public static final int PAR_NONE = 'N';
		/** 校验位：偶校验。 */
		public static final int PAR_EVEN = 'E';
		/** 校验位：奇校验。 */
		public static final int PAR_ODD = 'O';
		/** 数据位：7位。 */
		public static final int DBS_7 = 0x07;
		/** 数据位：8位。 */
		public static final int DBS_8 = 0x08;
		
		/** 操作成功 */
		public static final int ERROR_NONE = 0;
		/** 未知错误 */
		public static final int ERROR_UNKNOWN = 1;
		/** 操作失败 */
		public static final int ERROR_FAIL = 2;
		/** 设备被占用 */
		public static final int ERROR_DEVICE_DISABLE = 0x20;
		/** 功能不支持 */
		public static final int ERROR_UNSUPPORT = 0xFE;
		/** 句柄错误 */
		public static final int ERROR_HANDLE = 0x8B;
		/** 异常错误 */
		public static final int ERROR_ABNORMAL = 0x8D;

		// ----------------getBaseState错误返回值---------------------
		/** 设备已经连接 */
		public static final int BTBASE_CONNECTED = 0;
		/** 请求配对 */
		public static final int BTBASE_UNPAIRED = 0x0101;
		/** 开启蓝牙失败 */
		public static final int BTBASE_DISENABLE = 0x0100;
		/** 蓝牙硬件不可用 */
		public static final int BTBASE_UNAVAILABLE = 0x99;
		/** 蓝牙服务端已断开或被屏蔽， 可尝试重新连接 */
		public static final int BTBASE_DISCONNECT = 0x0102;
		/** 蓝牙已设置过连接蓝牙设备， 但连接失败 */
		public static final int BTBASE_CONNECT_FAIL = 0x0103;
		/** 蓝牙已设置过连接蓝牙设备， 但端口被占用 */
		public static final int BTBASE_COMM_OCCUPIED = 0x0107;
		/** 错误参数 */
		public static final int BTBASE_ERROR_PARAM = 0x0105;
		/** 设置参数失败 */
		public static final int BTBASE_SET_FAIL = 0x0104;
	}
