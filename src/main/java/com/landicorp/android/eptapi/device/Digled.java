/*
 * Drives a numeric LED display and its indicator lights for one app package by sending requests
 * through the MasterController service. getInstance keeps one instance per package name in a
 * shared map. Each public method builds an anonymous RemoteInvoker that writes its arguments into
 * a Parcel, sends them with a RequestCode, and reads a status int first. The invoker's onResponse
 * step runs only when that status is EM_SUCCESS and more data follows. The query methods all use
 * DLED_GET_ITEM and pass their result out through an IntegerBuffer, returning -1 (or null for
 * getLightType) on failure; getLightType issues a getLightNumber request before its own.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.RequestCode;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.landicorp.android.eptapi.utils.Precondition;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数码管键盘设备<br>
 *
 */
public class Digled {
	/**
	 * 左对齐整数
	 */
	public static final int ALIGN_LEFT = '1';
	/**
	 * 右对齐整数
	 */
	public static final int ALIGN_RIGHT = '2';
	/**
	 * 左对齐货币
	 */
	public static final int ALIGN_LEFT_POSITIVE = 0xb1;
	/**
	 * 右对齐货币
	 */
	public static final int ALIGN_RIGHT_POSITIVE = 0xb2;

	public static final int LIGHT_AMOUT = 1;
	public static final int LIGHT_BALANCE = 2;

	/**
	 * LIGHT_ON and LIGHT_OFF are the documented status values that setLightStatus writes and
	 * getLightStatus returns on success.
	 */
	public static final int LIGHT_ON = 1;
	public static final int LIGHT_OFF = 0;

	public static final int OPEN_MODE_DEFAULT = 0;

	/**
	 * RemoteInvoker treats only this status as success; any other value, including EM_ERROR and
	 * the device error codes below, makes invoke return false.
	 */
	public static final int EM_SUCCESS = 0;
	public static final int EM_ERROR = 1;
	public static final int EM_ERRPARAM = 0x8B;				// 参数错误
	public static final int EM_DEVICE_DISABLE = 0x8D;

	public static final int EM_digled_NO_DEVICE = 0x10;// 没有该设备
	public static final int EM_digled_OVERFLOW = 0x11;// 溢出
	public static final int EM_digled_ERRDATA = 0x12;// 数据错误

	static final Logger logger = Logger.getLogger(Digled.class);
	/**
	 * Keyed by package name. Every read and write goes through a synchronized block, so the
	 * check-then-put in getInstance cannot create two instances for one package.
	 */
	private static Map<String, Digled> sInstances = new ConcurrentHashMap<String, Digled>();

	// 获取行数
	private final int ITEM_LINE_NUMBER = 1;
	// 获取灯数
	private final int ITEM_LIGHT_NUMBER = 2;
	// 获取每行数字位数(参数：指定行号)
	private final int ITEM_LINE_MAX = 3;
	// 获取灯的类型(参数：灯的总数)
	private final int ITEM_LIGHT_TYPE = 4;

	/**
	 * Shared MasterController singleton captured at construction; every request of this instance
	 * goes through it.
	 */
	private MasterController mMCtl;

	/**
	 * Set once by getInstance right after construction and sent with every request to identify the
	 * calling package.
	 */
	private String packageName;

	private Digled() {
		this.mMCtl = MasterController.getInstance();
	}

	/**
	 * 获取默认包名的数码管实例，相当于<code>getInstance(MasterController.getInstance().getDefaultAppName())</code>
	 *
	 * @return 数码管实例
	 */
	public static Digled getInstance() {
		return getInstance(MasterController.getInstance().getDefaultAppName());
	}

	/**
	 * 获取指定包名的数码管实例
	 *
	 * @param packageName
	 *            包名
	 * @return 数码管实例
	 */
	public static Digled getInstance(String packageName) {
		// An empty or null package name is rejected before any lookup.
		Precondition.checkNotEmpty(packageName);
		// Holding the lock across containsKey, get and put keeps the lookup and the insert atomic
		// as a pair.
		synchronized (sInstances) {
			if (sInstances.containsKey(packageName)) {
				return sInstances.get(packageName);
			} else {
				Digled instance = new Digled();
				// Assigned before the put, so the cached instance already carries its package when
				// another caller can see it.
				instance.packageName = packageName;
				sInstances.put(packageName, instance);
				return instance;
			}
		}
	}

	/**
	 * Drops the cached instance so a later getInstance for the same package builds a fresh one; an
	 * unknown package changes nothing.
	 */
	private static void removeInstance(String packageName) {
		Precondition.checkNotEmpty(packageName);
		synchronized (sInstances) {
			if (sInstances.containsKey(packageName)) {
				sInstances.remove(packageName);
			}
		}
	}

	/**
	 * 清除指定行的数据（空行）
	 * @param line 行号 >= 1
	 * @return 成功，返回true;失败，返回false
	 */
	public boolean clearLine(final int line){
		// Line numbers are 1-based; 0 or a negative value fails the precondition before any
		// request is sent.
		Precondition.checkArgument(line >= 1);
		return new RemoteInvoker() {

			@Override
			protected void onRequest(Parcel data) {
				data.writeInt(line);
			}

		}.invoke(RequestCode.DLED_CLEAR_LINE);
	}

	/**
	 * 显示数值数据,自动添加小数点并补零.当入数字过长时显示最低有效位并且带有超出标志.<br>
	 * @param line 显示行号 >= 1
	 * @param align 对齐方式
	 *                  ALIGN_LEFT: 左对齐整数.<br>
	 *                  ALIGN_RIGHT:右对齐整数.<br>
	 *                  ALIGN_LEFT_POSITIVE:左对齐货币.<br>
	 *                  ALIGN_RIGHT_POSITIVE:右对齐货币.<br>
	 * @param strFormat 显示格式,如: "%10.4f"
	 * @param value 要显示的float值/整数
	 * @return 成功，返回true;失败，返回false; 查询错误码
	 *
	 */
	public boolean dispaly(final int line, final int align,final String strFormat, final float value){
		// Request layout is line, align, format bytes and then the float, in that order.
		Precondition.checkArgument(line >= 1);
		Precondition.checkNotEmpty(strFormat);
		return new RemoteInvoker() {

			@Override
			protected void onRequest(Parcel data) {
				data.writeInt(line);
				data.writeInt(align);
				// The format string travels as GBK-encoded bytes rather than as a Parcel string.
				data.writeByteArray(StringUtil.getGBK(strFormat));
				data.writeFloat(value);
			}

		}.invoke(RequestCode.DLED_DISPLAY);
	}

	/**
	 * 显示数值数据.当入数字过长时数超出部分不显示.<br>
	 * @param line 显示行号 >= 1
	 * @param align 对齐方式
	 *                  ALIGN_LEFT: 左对齐整数.<br>
	 *                  ALIGN_RIGHT:右对齐整数.<br>
	 *				   	ALIGN_LEFT_POSITIVE:左对齐货币.<br>
	 *				   	ALIGN_RIGHT_POSITIVE:右对齐货币.<br>
	 * @param segData 显示数据
	 *                  一串7段数码显示的数据段的可能组合列表
	 * @return 成功，返回true;失败，返回false
	 */
	public boolean displaySeg(final int line, final int align, final int[] segData ){
		Precondition.checkArgument(line >= 1);
		// A null or empty segment array is rejected, so the request always carries at least one
		// value.
		Precondition.checkArgument(segData != null && segData.length > 0);
		return new RemoteInvoker() {

			@Override
			protected void onRequest(Parcel data) {
				data.writeInt(line);
				data.writeInt(align);
				// Writes a length prefix and then each int. For example, {0x3F, 0x06} goes out as
				// 2, 0x3F, 0x06.
				int len = segData.length;
				data.writeInt(segData.length);
				for(int i=0; i< len; i++){
					data.writeInt(segData[i]);
				}
			}

		}.invoke(RequestCode.DLED_DISPLAY_SEG);
	}

	/**
	 * 获取数码管模块行数
	 * @return 返回<code>数码管模块行数</code>表示成功,失败，返回<code>-1</code>
	 */
	public int getLineNumber(){
		// A local variable cannot be assigned from inside the anonymous class, so the value read
		// in onResponse is kept in this buffer.
		final IntegerBuffer lineNum = new IntegerBuffer();
		return new RemoteInvoker(){

			@Override
			protected void onRequest(Parcel data) {
				// A DLED_GET_ITEM request is the item code, a parameter (0 here, since no line is
				// needed) and a count of 1.
				data.writeInt(ITEM_LINE_NUMBER);
				data.writeInt(0);
				data.writeInt(1);
			}
			@Override
			protected void onResponse(Parcel reply){
				// After the status, the reply holds the echoed item code and then the value. The
				// item code is read only to move past it.
				int item = reply.readInt();
				int value = reply.readInt();
				lineNum.setData(value);
			}

		}.invoke(RequestCode.DLED_GET_ITEM) ? lineNum.getData():-1;
	}

	
	/**
	 * 获取灯个数
	 * @return 返回<code>灯个数</code>表示成功,失败，返回<code>-1</code>
	 */
	public int getLightNumber(){
		final IntegerBuffer lightNum = new IntegerBuffer();
		return new RemoteInvoker(){

			@Override
			protected void onRequest(Parcel data) {
				// Same layout as getLineNumber, but asks for the number of lights.
				data.writeInt(ITEM_LIGHT_NUMBER);
				data.writeInt(0);
				data.writeInt(1);
			}
			@Override
			protected void onResponse(Parcel reply){
				int item = reply.readInt();
				int value = reply.readInt();
				lightNum.setData(value);
			}

		}.invoke(RequestCode.DLED_GET_ITEM) ? lightNum.getData():-1;
	}
	
	/**
	 * 获取某行显示数据的最大字符数
	 * @return 返回<code>字符数</code>表示成功,失败，返回<code>-1</code>
	 */
	public int getLineMax(int line){
		Precondition.checkArgument(line >= 1);
		final IntegerBuffer lineMax = new IntegerBuffer();
		return new RemoteInvoker(){

			@Override
			protected void onRequest(Parcel data) {
				data.writeInt(ITEM_LINE_MAX);
				// The line number goes in the parameter slot that the other queries leave at 0.
				data.writeInt(line);
				data.writeInt(1);
			}
			@Override
			protected void onResponse(Parcel reply){
				int item = reply.readInt();
				int value = reply.readInt();
				lineMax.setData(value);
			}

		}.invoke(RequestCode.DLED_GET_ITEM) ? lineMax.getData():-1;
	}
	
	/**
	 * 获取每个灯的类型（如,金额；余额;）
	 * @return 返回灯类型列表表示成功,失败，返回<code>null</code>
	 */
	public int[] getLightType(){
		// A fixed 32-slot buffer receives the types; the returned array is trimmed to the count
		// the service reports.
		final int value[] = new int[32];
		// The light count is fetched by a separate request first and then sent as the count field.
		// A result of 0 or -1 returns null without making the second request.
		final int length = getLightNumber();
		if(length <= 0){
			logger.error("light number must > 0");
			return null;
		}
		final IntegerBuffer typeNum = new IntegerBuffer();
		return new RemoteInvoker(){

			@Override
			protected void onRequest(Parcel data) {
				data.writeInt(ITEM_LIGHT_TYPE);
				data.writeInt(0);
				data.writeInt(length);
			}
			@Override
			protected void onResponse(Parcel reply){
				// This reply is a count followed by that many ints, unlike the item/value pair the
				// other queries read.
				int recvNum = reply.readInt();
				typeNum.setData(recvNum);
				for(int i=0;i<recvNum;i++){
					value[i] = reply.readInt();
				}
			}

		}.invoke(RequestCode.DLED_GET_ITEM) ? Arrays.copyOf(value, typeNum.getData()):null;
	}

	/**
	 * 获取灯的状态
	 * @param lightName <code>灯的类型（金额;余额）</code>
	 * @return <code>LIGHT_ON;LIGHT_OFF</code>分别表示成功;若返回值为<code>-1</code>;失败，查询错误码
	 */
	public int getLightStatus(final int lightName) {
		final IntegerBuffer status = new IntegerBuffer();
		return new RemoteInvoker(){

			@Override
			protected void onRequest(Parcel data) {
				// Only the light identifier is sent. The reply after the status is a single status
				// int.
				data.writeInt(lightName);
			}

			@Override
			protected void onResponse(Parcel reply){
				status.setData(reply.readInt());
			}

		}.invoke(RequestCode.DLED_LIGHT_GET) ? status.getData():-1;
	}
	
	/**
	 * 设置灯的状态
	 * @param lightName <code>灯的类型（金额;余额）</code>
	 * @param status <code>LIGHT_ON;LIGHT_OFF</code>
	 * @return 成功，返回true;失败，返回false; 查询错误码
	 */
	public boolean setLightStatus(final int lightName, final int status){
		// Sends the light identifier and then the new status; the boolean comes straight from
		// invoke.
		return new RemoteInvoker(){
			@Override
			protected void onRequest(Parcel data) {
				data.writeInt(lightName);
				data.writeInt(status);
			}
		}.invoke(RequestCode.DLED_LIGHT_SET);
	}
	
	/**
	 * Holds the request/response sequence shared by every operation; subclasses override only the
	 * hooks they need.
	 */
	private abstract class RemoteInvoker {
		final boolean invoke(int requestCode) {
			// Both Parcels come from the pool and are recycled in the finally block on every path,
			// including early returns.
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				onRequest(data);
				mMCtl.request(packageName, requestCode, data, reply);
				// An empty reply means the service wrote nothing, so this is treated as failure
				// before any status is read.
				if (reply.dataAvail() == 0) {
					logger.error("# RemoteInvoker | invoke[" + RequestCode.getDescription(requestCode) + "]" + "| reply data error!");
					return false;
				}

				int result = reply.readInt();
				if (result != EM_SUCCESS) {
					logger.warn("invoke[" + RequestCode.getDescription(requestCode) + "] | error: " + result);
					return false;
				}
				// onResponse runs only when bytes remain after the status, so a status-only reply
				// never reaches a reading callback.
				if (reply.dataAvail() > 0) {
					onResponse(reply);
				}
				return result == EM_SUCCESS;
			} catch (RequestException e) {
				e.printStackTrace();
				return false;
			} finally {
				data.recycle();
				reply.recycle();
			}
		}

		/**
		 * Default hooks do nothing, so a request with no arguments or no result needs no
		 * overrides.
		 */
		protected void onRequest(Parcel out) {
		}

		protected void onResponse(Parcel in) {

		}
	}
}
