/*
 * Client for a remote EMV level-2 kernel. Most public methods pack a request code and arguments
 * into an Android Parcel and send it through MasterController, and an inner listener turns the
 * kernel's events back into EMVEventHandler callbacks. Instances are cached one per package name,
 * and every request carries that name. A run goes: setup calls (initEMV, keys, AIDs, DOLs, TLVs),
 * then startEMV, which installs the listener and sends the first action signal, then signalInTLV
 * or signalInNext answers as events arrive, and finally stopEMV or release. The fields cardDriver,
 * eventHandler, processListener and signalId are shared between outgoing requests and the incoming
 * event thread.
 */
package com.landicorp.android.eptapi.emv.kernel;

import android.os.Parcel;
import android.text.TextUtils;

import com.landicorp.android.eptapi.card.CpuCardDriver;
import com.landicorp.android.eptapi.card.InsertDriver;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.emv.EmvRequestExecutor;
import com.landicorp.android.eptapi.emv.process.data.CAPKey;
import com.landicorp.android.eptapi.emv.process.data.CVMData;
import com.landicorp.android.eptapi.emv.process.data.CandidateAIDInfo;
import com.landicorp.android.eptapi.emv.process.data.ECCLog;
import com.landicorp.android.eptapi.emv.process.data.FinalSelectData;
import com.landicorp.android.eptapi.emv.process.data.ICCLog;
import com.landicorp.android.eptapi.emv.process.data.RecCert;
import com.landicorp.android.eptapi.emv.process.data.RecordData;
import com.landicorp.android.eptapi.emv.process.data.SMCAPKey;
import com.landicorp.android.eptapi.emv.process.data.TransactionData;
import com.landicorp.android.eptapi.emv.process.data.VerifyOfflinePinResult;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.RequestCode;
import com.landicorp.android.eptapi.utils.BinaryData;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.android.eptapi.utils.Precondition;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 中级EMV。 <br>
 * 流程顺序： <br>
 * <font color='blue'>initEMV() -> switchDebug() -> setCAPubKey() -> manageAID() ->
 * setDOL() -> manageRecCert() -> startEMV() -> signalInTLV()</font>
 */
public class EMVKernel {

    public static final int CERT_TYPE_IDENTITY_CARD = 0;
    public static final int CERT_TYPE_MILITARY_CARD = 1;
    public static final int CERT_TYPE_PASSPORT = 2;
    public static final int CERT_TYPE_ENTRY_PERMIT = 3;
    public static final int CERT_TYPE_TEMPORARY_IDCARD = 4;
    public static final int CERT_TYPE_OTHERS = 5;

    public static final int EMV_ACTION_AAC = 0;
    public static final int EMV_ACTION_TC = 1;
    public static final int EMV_ACTION_ARQC = 2;

    /**
     * 流程完成
     */
    public static final int EMV_MSGID_APPROVED = 3;// 脱机成功

    /** 脱机交易拒绝 */
    public static final int EMV_MSGID_DECLINED = 7;


    /** 脱机交易结束，请进行联机请求 */
    public static final int EMV_MSGID_AUTH_WAIT = 27;//
    public static final int EMV_MSGID_ERR_OTH_CARD = 28;
    /** 请插卡 */
    public static final int EMV_MSGID_INSERT_CARD = 29;//
    public static final int EMV_MSGID_ICC_ACCOUNT = 31;
    public static final int EMV_MSGID_SEE_PHONE = 32;

    /** 请重试 */
    public static final int EMV_MSGID_TRY_AGAIN = 33;//
    /** POSlog满，请结算清除 */
    public static final int EMV_MSGID_PCII = 241;

    /** 清除LCD显示 */
    public static final int EMV_MSGID_CLEAR_DISPLAY = 30;
    /** 卡号非法 */
    public static final int EMV_MSGID_UNMATCH_PAN = 242;
    /** 读卡错 */
    public static final int EMV_MSGID_READ_CARD_FAIL = 243;

    /** 已发卡请求联机鉴别 */
    public static final int EMV_MSGID_ONLINE_ODA_RESULT = 244;

    /** 执行敏感操作 */
    public static final int EMV_SIGNAL_ACT = 1;
    /** 交易继续 */
    public static final int EMV_SIGNAL_NEXT = 2;
    public static final int EMV_SIGNAL_CLEAN = 192;
    /** 停止流程 */
    public static final int EMV_SIGNAL_STOP = 240;

    /** 退货交易 */
    public static final int EMV_SERVETYPE_REFUND = 0x20;//

    public static final int EMV_MSGID_APPROVED_SIGN = 26;

    public static final int EMV_FLAG_ADD = 1;
    public static final int EMV_FLAG_DELETE = 2;
    public static final int EMV_FLAG_CLEAR = 3;

    /** 标识EMV功能测试 */
    public static final int EMV_FLAG_NORMAL = 0;
    /** 标识EMV测试（持卡人仍然需要拿读卡器处理密码或者签名） */
    public static final int EMV_FLAG_SHOW_CARD_AGAIN = 1;
    /** 标识EMV测试（intent返回需要执行操作的指令） */
    public static final int EMV_FLAG_ISS_SCRIPT_UPDATE = 2;
    /** 标识EMV测试（用户已经完成CDCVM认证，请执行相关加密流程） */
    public static final int EMV_FLAG_EXECUTE_CDCVM = 3;

    /** 金额或业务按商品处理 */
    public static final int EMV_SERVETYPE_GOOD = 0;
    /** 金额或业务按商品服务处理 */
    public static final int EMV_SERVETYPE_SERVICE = 0;
    /** 金额或业务按现金处理 */
    public static final int EMV_SERVETYPE_CASH = 1;
    /** 金额或业务按取现返现 */
    public static final int EMV_SERVETYPE_CASHBACK = 9;

    public static final int EMV_CVMFLAG_NOCVM = 0;
    public static final int EMV_CVMFLAG_OFFLINEPIN = 1;
    public static final int EMV_CVMFLAG_ONLINEPIN = 2;
    /** 签名 */
    public static final int EMV_CVMFLAG_SIGNATURE = 3; // 签名
    public static final int EMV_CVMFLAG_OLPIN_SIGN = 4;
    public static final int EMV_CVMFLAG_CDV = 5;
    public static final int EMV_CVMFLAG_CCV = 6;
    public static final int EMV_CVMFLAG_CERTIFICATE = 17;
    /** 电子现金PIN */
    public static final int EMV_CVMFLAG_ECASHPIN = 33; // 电子现金单独密码

    /** DDOL */
    public static final int DOL_TYPE_DDOL = 1;
    /** TDOL */
    public static final int DOL_TYPE_TDOL = 2;
    /** UDOL */
    public static final int DOL_TYPE_UDOL = 3;
    public static final int EMV_KERNELID_EMV = 0;
    public static final int EMV_KERNELID_VISA = 3;
    public static final int EMV_KERNELID_EMVCTLess = 1;
    private static final Logger logger = Logger.getLogger(EMVKernel.class);
    /**
     * Cache of kernels keyed by package name. getInstance and removeInstance lock on this map so
     * that the check and the insert or remove happen as one step.
     */
    private static final Map<String, EMVKernel> EMV_KERNELS = new ConcurrentHashMap<String, EMVKernel>();
    /**
     * Operation selectors. invoke writes one of these as the first int of every request parcel,
     * and the remote side branches on it. REQ_TRANSFER is also special-cased inside invoke when
     * the reply is empty.
     */
    private static final int REQ_INITIAL = 1;
    private static final int REQ_SETPARAMBASE = 2;
    private static final int REQ_SETPARAMPBOC = 3;
    private static final int REQ_SETPARAMVISA = 4;
    private static final int REQ_MANAGEAID = 5;
    private static final int REQ_UPDATECAINDEXLIST = 6;
    private static final int REQ_SETCAPUBKEY = 7;
    private static final int REQ_SETCAPUBKEY_SM = 8;
    private static final int REQ_MANAGERECCERT = 9;
    private static final int REQ_MANAGEDOL = 10;
    private static final int REQ_SIGNALIN = 11;
    private static final int REQ_GETTRANSDATA = 12;
    private static final int REQ_GETBALANCE = 13;
    private static final int REQ_GETDATAAPDU = 14;
    private static final int REQ_GETICCLOG = 15;
    private static final int REQ_GETECCLOG = 16;

    private static final int REQ_KERNELVERSION = 17;
    private static final int REQ_SETTLV = 18;
    private static final int REQ_SETTLVLIST = 19;
    private static final int REQ_GETTLV = 20;
    private static final int REQ_GETLOG = 21;
    private static final int REQ_SETCARDDRIVER = 22;
    private static final int REQ_SETVERIFYOFFLINEPINRESULT = 23;
    private static final int REQ_SIGNALINTLV = 24;
    private static final int REQ_CLEARCARDDRIVER = 25;
    private static final int REQ_SWITCHDEBUG = 26;
    private static final int REQ_TRANSFER = 101;
    /**
     * Card type codes written after the action in EMV_SIGNAL_ACT signals and in signalInDriver.
     * InsertDriver maps to 0, RFDriver to 1, and any other driver, or null, to 9.
     */
    private final static int CARD_TYPE_UNKNOWN = 9;
    private static final int CARD_TYPE_INSERT = 0;
    private static final int CARD_TYPE_RF = 1;
    public final static int DEBUG_MODE_AFTERTRANS = 1; // 交易过后打印日志
    public final static int DEBUG_MODE_REALTIME = 2; // 实时打印
    public final static int DEBUG_MODE_CLOSE = 3; // 关闭日志上传
    public static final int EMV_FLOWTYPE_EMV = 1;
    public static final int EMV_FLOWTYPE_ECASH = 3;
    public static final int EMV_FLOWTYPE_QPBOC = 17;
    public static final int EMV_FLOWTYPE_PBOC_CTLESS = 18;
    /**
     * paywave 磁条流程
     */
    public static final int EMV_FLOWTYPE_MSD = 19;
    /**
     * 老流程预留
     */
    public static final int EMV_FLOWTYPE_MSD_LEGACY = 20;
    public static final int EMV_FLOWTYPE_QVSDC = 33;
    public static final int EMV_FLOWTYPE_WAVE2 = 34;
    public static final int EMV_FLOWTYPE_M_CHIP = 0x31;//49
    public static final int EMV_FLOWTYPE_M_STRIPE = 0x32;//50
    public static final int EMV_FLOWTYPE_J_EMV = 0x33;//51
    /**
     * 老流程预留
     */
    public static final int EMV_FLOWTYPE_J_MAG = 0x34;//52
    /**
     * 老流程预留
     */
    public static final int EMV_FLOWTYPE_J_LEGACY = 0x35;//53

    public static final int EMV_FLOWTYPE_A_XP2_EMV = 'B';//66
    public static final int EMV_FLOWTYPE_A_XP2_MS = 'A';//65
    public static final int EMV_FLOWTYPE_A_XPM_EMV = 'D';//68
    public static final int EMV_FLOWTYPE_A_XPM_MS = 'C';//67
    public static final int EMV_FLOWTYPE_D_DPAS_EMV = 'R';//82
    public static final int EMV_FLOWTYPE_D_DPAS_MS = 'Q';//81
    public static final int EMV_FLOWTYPE_D_ZIP = 'S';//83

    /**
     * 内核ID:AMEX
     */
    public static final int EMV_KERNELID_AMEX = 0x04;//4
    /**
     * 内核ID:DISCOVER
     */
    public static final int EMV_KERNELID_DISCOVER = 0x06;//6

    /**
     * 正常，无需处理信息(银联流程）
     */
    public static final int EMV_MSGID_READCARD_OK = 23;//0x17
    /**
     * 内核ID:MASTER
     */
    public static final int EMV_KERNELID_MASTER = 0x02;//2;
    public static final int EMV_KERNELID_JCB = 0x05;//5
    /**
     * 内核ID:PBOC
     */
    public static final int EMV_KERNELID_PBOC = 0x07;//7
    /**
     * 内核ID:未定义
     */
    public static final int EMV_KERNELID_DEFINE = 0xDE;//222
    /**
     * 内核ID:UNIVERSAL
     */
    public static final int EMV_KERNELID_UNIVERSAL = 0x00;//0
    public static final int EMV_KERNELID_NSICC = 0xDA;//218
    public static final int EMV_L1_ERR_TIMEOUT = 0x01;
    public static final int EMV_L1_ERR_TRANSMISSION = 0x02;
    public static final int EMV_L1_ERR_PROTOCOL = 0x03;
    public static final int EMV_L2_ERR_ICC_DATA_MISS = 0x01;
    public static final int EMV_L2_ERR_CAM_FAILED = 0x02;
    public static final int EMV_L2_ERR_ICC_STATUS = 0x03;
    public static final int EMV_L2_ERR_PARSING = 0x04;
    public static final int EMV_L2_ERR_MAX_EXCEEDED = 0x05;
    public static final int EMV_L2_ERR_ICC_DATA = 0x06;
    public static final int EMV_L2_ERR_MAG_NOT_SUP = 0x7;
    public static final int EMV_L2_ERR_NO_PPSE = 0x08;
    public static final int EMV_L2_ERR_PPSE_FAULT = 0x09;
    public static final int EMV_L2_ERR_NO_CAND_AID = 0x0A;
    public static final int EMV_L2_ERR_TERM_DATA = 0x0F;
    public static final int EMV_L3_ERR_TIMEOUT = 0x01;
    public static final int EMV_L3_ERR_STOP = 0x02;
    public static final int EMV_L3_ERR_AMOOUNT = 0x03;
    public static final int EMV_RESULT_NORMAL = 0x00;
    public static final int EMV_RESULT_BUSY = 0xEE01;
    public static final int EMV_RESULT_NOAPP = 0xEE02;
    public static final int EMV_RESULT_NOPUBKEY = 0xEE03;
    public static final int EMV_RESULT_EXPIRY = 0xEE04;
    public static final int EMV_RESULT_FLASHCARD = 0xEE06;
    public static final int EMV_RESULT_STOP = 0xEE07;
    public static final int EMV_RESULT_REPOWERICC = 0xEE08;
    public static final int EMV_RESULT_REFUSESERVICE = 0xEE09;
    public static final int EMV_RESULT_CARDLOCK = 0xEE0A;
    public static final int EMV_RESULT_APPLOCK = 0xEE0B;
    public static final int EMV_RESULT_EXCEED_CTLMT = 0xEE0C;
    public static final int EMV_RESULT_APDU_ERROR = 0xEE0D;
    public static final int EMV_RESULT_APDU_STATUS_ERROR = 0xEE0E;
    public static final int EMV_RESULT_ALL_FLASH_CARD = 0xEE0F;
    /** 切换密钥 */
    public static final int EMV_INS_SET_TORN = 0xA1;
    /** 交易时通知刷卡显示 */
    public static final int EMV_INS_DISPLAY = 0xA2;
    /** 传递TLV数据给PBOCAPI */
    public static final int EMV_INS_TLVDATA = 0xA3;
    /** 脱机PIN输入完毕之后，关闭RF */
    public static final int EMV_INS_CLOSERF = 0xA4;
    /** 设置PinPad输入失败计数器 */
    public static final int EMV_INS_SET_FAIL_WATER = 0xA5;
    /** 删除PinPad输入失败计数器 */
    public static final int EMV_INS_DEL_FAIL_WATER = 0xA6;
    /** 通知PBOCAPI保存中间文件 */
    public static final int EMV_INS_DBLOG = 0xDB;
    /** 设置切换密钥,建议实现的接口 */
    public static final int EMV_INS_GET_TORN = 0xB1;
    /** 应用选择,必须实现的接口 */
    public static final int EMV_INS_APPSELECT_DATA = 0xC1;
    /** 删除切换密钥,建议实现的接口 */
    public static final int EMV_INS_DEL_TORN = 0xD1;
    /**
     * Flag 0x01 GPO, and then read the files normally.
     */
    public static final int EMV_SIGNAL_ACT_GPO = 0x11;
    /**
     * Driver whose class and device name are reported when an EMV_SIGNAL_ACT signal is built. It
     * is set by startEMV or signalInDriver and read later inside sendSignal, so the latest
     * assignment wins.
     */
    private CpuCardDriver<?> cardDriver;
    /**
     * Target of all event callbacks. release sets it to null, and every posted callback checks it
     * at run time, so events that arrive after release are dropped.
     */
    private EMVEventHandler eventHandler;
    /**
     * Listener of the current run. Its event id is used to uninstall listeners on restart, release
     * and a successful transfer.
     */
    private EMVProcessListener processListener;
    /**
     * Gate for signalInTLV. It holds -1 until startEMV sets REQ_SIGNALINTLV (24), or until a
     * transfer event supplies a value.
     */
    private int signalId = -1;
    private MasterController mMCtl;
    private String packageName;

    /**
     * Private, so instances come only from getInstance. signalId starts at -1, which makes
     * signalInTLV throw until a run has been started.
     */
    private EMVKernel(String packageName) {
        this.mMCtl = MasterController.getInstance();
        this.signalId = -1;
        this.packageName = packageName;
    }

    /**
     * Uses the controller's default application name as the cache key.
     */
    public static EMVKernel getInstance() {
        return getInstance(MasterController.getInstance().getDefaultAppName());
    }

    /**
     * Returns the cached kernel for the name, creating and storing it on first use. Repeated calls
     * with the same name share one object and therefore one listener and one handler.
     */
    public static EMVKernel getInstance(String packageName) {
        // An empty name is rejected before the lock is taken, so it is never stored as a key.
        Precondition.checkNotEmpty(packageName);
        synchronized (EMV_KERNELS) {
            if (EMV_KERNELS.containsKey(packageName)) {
                return EMV_KERNELS.get(packageName);
            }
            EMVKernel kernel = new EMVKernel(packageName);
            EMV_KERNELS.put(packageName, kernel);
            return kernel;
        }
    }

    /**
     * Drops the cached kernel for the name. A later getInstance with that name builds a fresh
     * kernel whose signalId is -1 again.
     */
    private static void removeInstance(String packageName) {
        synchronized (EMV_KERNELS) {
            if (EMV_KERNELS.containsKey(packageName)) {
                EMV_KERNELS.remove(packageName);
            }
            return;
        }
    }

    /**
     * 智能卡EMV内核初始化，应用层必须使用 <br/>
     * 此函数用于分别初始化内核的基本信息
     *
     * @return 0          0：成功 <br/>
     *         EMV_RESULT_BUSY（0xEE01）  内核初始化未完成 <br/>
     *         EMV_RESULT_NOPUBKEY (0xEE03)  未安装公钥 <br/>
     *         Other 参考错误码
     */
    public int initEMV() {
        // The payload is the request code followed by the fixed int 3. The result comes straight
        // from the remote reply through invoke.
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeInt(3);
            }
        }.invoke(REQ_INITIAL);
    }

    /**
     * 启动EMV流程<br/>
     *
     * @param initData     流程开始时，外部需要设置的初始化数据<br>
     *                     如：输入密码等操作的返回数据。
     * @param cardDriver   驱动
     * @param eventHandler 事件回调处理接口对象
     * @return 0          0：成功 <br>
     * 非零，失败
     */
    public int startEMV(String initData, CpuCardDriver<?> cardDriver,
            EMVEventHandler eventHandler) {
        // A null handler is rejected before any field changes, so a failed call leaves the
        // previous run's state intact.
        Precondition.checkNotNull(eventHandler);
        this.cardDriver = cardDriver;
        this.eventHandler = eventHandler;
        this.processListener = new EMVProcessListener();
        // Removes any listener already registered under this package and event id before adding
        // the new one. Without this, a restarted run could have two listeners and deliver each
        // event twice.
        this.mMCtl.uninstallListeners(this.packageName,
                this.processListener.getEventId());
        this.mMCtl.installListener(this.packageName, this.processListener);
        // Enables signalInTLV for this run. It is set before the signal is sent, so it stays set
        // even if the send fails.
        this.signalId = REQ_SIGNALINTLV;
        // Sends EMV_SIGNAL_ACT, which makes sendSignal add the card type and device name. A null
        // or empty initData adds no trailing array; otherwise the hex string is converted to
        // bytes, for example "9F0206" becomes three bytes.
        return sendSignal(REQ_SIGNALINTLV, EMV_SIGNAL_ACT,
                (TextUtils.isEmpty(initData)) ? null : BytesUtil
                .hexString2Bytes(initData));
    }

    /**
     * Sends EMV_SIGNAL_STOP with no payload and does not check signalId. The listener stays
     * installed until release or a later startEMV.
     */
    public int stopEMV() {
        return sendSignal(REQ_SIGNALINTLV, EMV_SIGNAL_STOP, null);
    }

    /**
     * Stops event delivery: it unregisters the listener if one exists and clears both references.
     * Callbacks already posted to the UI thread find eventHandler null and do nothing.
     */
    public void release() {
        if (this.processListener != null) {
            this.mMCtl.uninstallListeners(this.packageName,
                    this.processListener.getEventId());
        }
        this.eventHandler = null;
        this.processListener = null;
    }

    /**
     * 应用AID参数管理接口<br/>
     * PBOC流程<br/>
     *
     * @param action
     * @param aid
     * @param partSelect
     * @return 0 0：成功<br/>
     * 非0：失败
     */
    public int manageAID(final int action, final int kernelId,
            final String aid, final int partSelect) {
        // The wire order is action, AID bytes, partSelect, then kernelId, which differs from the
        // parameter order. A maintainer changing either side must keep these matched.
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeInt(action);
                parcel.writeByteArray(BytesUtil
                        .hexString2Bytes(aid));
                parcel.writeInt(partSelect);
                parcel.writeInt(kernelId);
            }
        }.invoke(REQ_MANAGEAID);
    }

    /**
     * 公钥证书管理接口<br/>
     *
     * @param action
     * @param recCert
     * @return 0  0：成功<br/>
     * 非0：失败<br/>
     */
    public int manageRecCert(final int action, final RecCert recCert) {
        // A null recCert is written as a null byte array, so the remote side still finds an entry
        // after the action.
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeInt(action);
                parcel
                        .writeByteArray((recCert == null) ? null : recCert
                                .toBinary());
            }
        }.invoke(REQ_MANAGERECCERT);
    }

    /**
     * 设置DOL<br/>
     * PBOC流程<br/>
     *
     * @param dolType DDOL = 1, TDOL = 2, UDOL = 3
     * @param dol     <br>
     *                本接口用来获取或设置终端中的DDOL、TDOL和UDOL。<br>
     *                TDOL和DDOL表示PBOC电子现金中的TDOL和DDOL<br>
     *                目前内核支持3个DOL,当传入与上述DOL类型不符时，设置会返回失败。
     * @return 0 0：成功 <br>
     * 非零：失败
     */
    public int setDOL(final int dolType, final String dol) {
        // Sets a DOL through the same request code that getDOL uses.
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeInt(dolType);
                // Writes 1 here, while getDOL writes 2 on REQ_MANAGEDOL. This second int tells the
                // two operations apart; only this one sends DOL bytes.
                parcel.writeInt(1);
                parcel.writeByteArray(BytesUtil
                        .hexString2Bytes(dol));
            }
        }.invoke(REQ_MANAGEDOL);
    }

    /**
     * Reads the DOL of the given type into the caller's buffer. The buffer is filled only when the
     * result is 0 and bytes follow it; otherwise its contents are left as they were.
     */
    public int getDOL(final int dolType, final BytesBuffer dol) {
        Precondition.checkNotNull(dol);
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeInt(dolType);
                parcel.writeInt(2);
            }

            protected void onResponse(Parcel parcel) {
                if (parcel.dataAvail() > 0) {
                    dol.setData(parcel.createByteArray());
                }
            }
        }.invoke(REQ_MANAGEDOL);
    }

    /**
     * 设置CA公钥参数接口<br/>
     * PBOC流程<br/>
     *
     * @param capKey CA参数
     * @return 0 0：成功 <br>
     * 非0：失败
     */
    public int setCAPubKey(final CAPKey capKey) {
        // With a null capKey, nothing is added, so the request holds only the request code.
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                if (capKey != null) {
                    parcel.writeByteArray(capKey.toBinary());
                }
            }
        }.invoke(REQ_SETCAPUBKEY);
    }

    /**
     * Same shape as setCAPubKey, but it sends the SM key's binary form under REQ_SETCAPUBKEY_SM.
     */
    public int setCAPubKeySM(final SMCAPKey smCapKey) {
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                if (smCapKey != null) {
                    parcel.writeByteArray(smCapKey.toBinary());
                }
            }
        }.invoke(REQ_SETCAPUBKEY_SM);
    }

    /**
     * 更新CA公钥索引列表<br/>
     *
     * @param rid
     * @param indexList
     * @return 0  0：成功 <br>
     * 非0：失败<br>
     */
    public int updateCAIndexList(final String rid,
            final int[] indexList) {
        // Sends the RID bytes followed by the index list packed one byte per entry.
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeByteArray(BytesUtil
                        .hexString2Bytes(rid));
                if (indexList != null) {
                    byte[] bytes = new byte[indexList.length];
                    for (int i = 0; i < indexList.length; i++) {
                        // Each index is cut to its low byte by the cast. For example, 0x1A3 is
                        // sent as 0xA3 and -1 is sent as 0xFF.
                        bytes[i] = (byte) indexList[i];
                    }
                    parcel.writeByteArray(bytes);
                } else {
                    // A null list still writes a null array marker after the RID.
                    parcel.writeByteArray(null);
                }
            }
        }.invoke(REQ_UPDATECAINDEXLIST);
    }

    /**
     * 上传获取到的卡片驱动 <br/>
     *
     * @param cardDriver 驱动
     * @return 0 0：成功 <br>
     * 非0：失败
     */
    public int signalInDriver(final CpuCardDriver<?> cardDriver) {
        // Stores the driver in the shared field, so later EMV_SIGNAL_ACT signals report this
        // driver's type.
        Precondition.checkNotNull(cardDriver);
        this.cardDriver = cardDriver;
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                // If the driver is neither an insert nor an RF driver, the type is 9 and the name
                // is "USERCARD". sendSignal sends an empty name in the same case.
                int cardType = CARD_TYPE_UNKNOWN;
                String deviceName = "USERCARD";
                if ((cardDriver instanceof InsertDriver)) {
                    cardType = CARD_TYPE_INSERT;
                    deviceName = cardDriver.getDeviceName();
                } else if ((cardDriver instanceof RFDriver)) {
                    cardType = CARD_TYPE_RF;
                    deviceName = cardDriver.getDeviceName();
                }
                parcel.writeInt(cardType);
                parcel.writeByteArray(StringUtil.getGBK(deviceName));
                // A trailing int 0 follows the device name. sendSignal has no counterpart to this
                // field.
                parcel.writeInt(0);
            }
        }.invoke(REQ_SETCARDDRIVER);
    }

    /**
     * 交易继续<br/>
     *
     * @param tlv TLV格式数据的HEX字符串
     * @return 0  0：成功 <br>
     * 非0：失败
     */
    public int signalInNext(final String tlv) {
        // Shorthand for signalInTLV with EMV_SIGNAL_NEXT, so the same signalId check applies.
        return signalInTLV(EMV_SIGNAL_NEXT, tlv);
    }

    /**
     * 上传所需参数信息 <br/>
     *
     * @param action 信号类型
     * @param tlv    TLV格式数据的HEX字符串<br>
     *               TAG数据中必须包含TAG_TRADE_AMOUNT(金额)/TAG_TRADE_TYPE(交易类型)/CwFlag(是否闪卡)
     *               <br>
     *               TAG_DATETIME(日期)/TAG_TERMINAL_ID(终端号)
     * @return 0 0：成功 <br>
     *         非0：失败（具体错误码）
     */
    public int signalInTLV(int action, String tlv) {
        // Refuses to signal unless the current mode is REQ_SIGNALINTLV. That mode comes from
        // startEMV or from a transfer event; before either of them this always throws.
        if (this.signalId != REQ_SIGNALINTLV) {
            throw new IllegalStateException("doesn't match the start mode!");
        }
        // The hex TLV string is converted to bytes and sent after the action. Because the action
        // is passed through, an EMV_SIGNAL_ACT action here also adds the card fields.
        return sendSignal(REQ_SIGNALINTLV, action,
                BytesUtil.hexString2Bytes(tlv));
    }

    /**
     * 设置TLV数据<br/>
     *
     * @param tag
     * @param value
     * @return 0 0：成功 <br>
     * 非0：失败
     */
    public int setTLV(final int kernelId, final String tag,
            final String value) {
        // The tag must be non-empty. The value is not checked and is converted as given.
        Precondition.checkNotEmpty(tag);
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeInt(kernelId);
                parcel.writeByteArray(BytesUtil
                        .hexString2Bytes(tag));
                parcel.writeByteArray(BytesUtil
                        .hexString2Bytes(value));
            }
        }.invoke(REQ_SETTLV);
    }

    /**
     * 设置TLV数据<br/>
     *
     * @param tlvList TLV数据
     * @return 0  0：成功<br/>
     * 非0：失败
     */
    public int setTLVList(final int kernelId, final String tlvList) {
        // The whole TLV list is sent as one converted byte array after the kernel id.
        Precondition.checkNotNull(tlvList);
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeInt(kernelId);
                parcel.writeByteArray(BytesUtil
                        .hexString2Bytes(tlvList));
            }
        }.invoke(REQ_SETTLVLIST);
    }

    /**
     * 获取TLV数据<br/>
     *
     * @param tag
     * @param value
     * @return 0  0：成功<br/>
     * 非0：失败
     */
    public int getTLV(final String tag, final BytesBuffer value) {
        // Sends only the tag bytes. Unlike setTLV, no kernel id is written.
        Precondition.checkNotNull(tag);
        Precondition.checkNotNull(value);
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeByteArray(BytesUtil
                        .hexString2Bytes(tag));
            }

            // Fills the buffer with the bytes that follow the result int. Because invoke calls
            // this only on a zero result with data left, the buffer is untouched on failure.
            protected void onResponse(Parcel parcel) {
                if (value != null) {
                    value.setData(parcel.createByteArray());
                }
            }
        }.invoke(REQ_GETTLV);
    }

    /**
     * 获取电子现金的余额
     *
     * @param balance 电子现金的余额
     * @return
     */
    public int getBalance(final BytesBuffer balance) {
        // There is no request payload; the balance bytes come back raw, and any decoding is left
        // to the caller.
        Precondition.checkNotNull(balance);
        return new RemoteInvoker(this.packageName) {
            protected void onResponse(Parcel parcel) {
                if (balance != null) {
                    balance.setData(parcel.createByteArray());
                }
            }
        }.invoke(REQ_GETBALANCE);
    }

    /**
     * clear APDU output buffer.
     * <p>
     * 卡片返回内核的APDU数据
     * </p>
     *
     * @param param1 0x00: read output buffer<br>
     *               0xAA: clear output buffer<br>
     *               0xAB: force clear output buffer<br>
     * @param param2 1-255: maximum read size
     * @param value  param1 = 0x00, buffered data<br>
     *               param1 = 0xAA or 0xAB, empty buffered data
     * @return 0  0：成功<br/>
     * 非0：失败
     */
    public int getDataAPDU(final int param1, final int param2,
            final BytesBuffer value) {
        // Sends the mode and size as two ints. Whatever bytes follow a zero result replace the
        // buffer's contents.
        Precondition.checkNotNull(value);
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeInt(param1);
                parcel.writeInt(param2);
            }

            protected void onResponse(Parcel parcel) {
                if (value != null) {
                    value.setData(parcel.createByteArray());
                }
            }
        }.invoke(REQ_GETDATAAPDU);
    }

    /**
     * 获取IC流水日志 <br/>
     *
     * @param aid
     * @param logs
     * @return 0  0：成功 <br>
     * 非0：失败
     */
    public int getICCLog(final String aid, final List<ICCLog> logs) {
        // The AID hex is sent as bytes. EmvRequestExecutor.getList appends the parsed ICCLog
        // entries from the reply to the caller's list.
        Precondition.checkNotNull(aid);
        Precondition.checkNotNull(logs);
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeByteArray(BytesUtil.hexString2Bytes(aid));
            }

            protected void onResponse(Parcel parcel) {
                if (logs != null) {
                    EmvRequestExecutor.getList(parcel, ICCLog.class,
                            logs);
                }
            }
        }.invoke(REQ_GETICCLOG);
    }

    /**
     * 获取电子现金流水日志
     *
     * @param aid
     * @param logs
     * @return
     */
    public int getECCLog(final String aid, final List<ECCLog> logs) {
        // Same flow as getICCLog, parsing ECCLog entries instead.
        Precondition.checkNotNull(aid);
        Precondition.checkNotNull(logs);
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeByteArray(BytesUtil.hexString2Bytes(aid));
            }

            protected void onResponse(Parcel parcel) {
                if (logs != null) {
                    EmvRequestExecutor.getList(parcel, ECCLog.class,
                            logs);
                }
            }
        }.invoke(REQ_GETECCLOG);
    }

    /**
     * 设置日志的输出方式
     * DEBUG_MODE_AFTERTRANS = 1; // 交易过后打印日志
     * DEBUG_MODE_REALTIME = 2; // 实时打印
     * DEBUG_MODE_CLOSE = 3; // 关闭日志上传
     *
     * @param debugMode
     */
    public void switchDebug(final int debugMode) {
        // The remote result is discarded, so callers cannot tell whether the mode change
        // succeeded.
        new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeInt(debugMode);
            }
        }.invoke(REQ_SWITCHDEBUG);
    }

    /**
     * 切换应用，可异步获取事件
     *
     * @param appName 需要切换交易的应用名称
     * @return 0 准备成功 <br/>
     * 非0 准备失败
     */
    public int transferEMV(final String appName) {
        Precondition.checkNotEmpty(appName);
        // The target application name is sent as GBK bytes.
        int ret = new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeByteArray(StringUtil.getGBK(appName));
            }
        }.invoke(REQ_TRANSFER);
        // On success this kernel's listener is removed, so the events of the transferred flow no
        // longer reach this handler. processListener itself is kept.
        if ((ret == 0) && (this.processListener != null)) {
            this.mMCtl.uninstallListeners(this.packageName,
                    this.processListener.getEventId());
        }
        return ret;
    }

    /**
     * 发信号<br/>
     *
     * @param requestCode
     * @param action
     * @param param
     * @return
     */
    private int sendSignal(int requestCode, final int action,
            final byte[] param) {
        // Builds every signal request: the action int, then card fields for EMV_SIGNAL_ACT only,
        // then the optional parameter bytes.
        return new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                parcel.writeInt(action);
                // Example: with an RFDriver and initData bytes, the parcel holds 24, 1, 1, the GBK
                // device name, and then the data.
                if (action == EMV_SIGNAL_ACT) {
                    int cardType = CARD_TYPE_UNKNOWN;
                    String deviceName = "";
                    if ((cardDriver instanceof InsertDriver)) {
                        cardType = CARD_TYPE_INSERT;
                        deviceName = cardDriver.getDeviceName();
                    } else if ((cardDriver instanceof RFDriver)) {
                        cardType = CARD_TYPE_RF;
                        deviceName = cardDriver.getDeviceName();
                    }
                    parcel.writeInt(cardType);
                    parcel.writeByteArray(BytesUtil.toGBK(deviceName));
                }
                // With a null param, nothing follows, so stop and action signals without data end
                // after their fixed fields.
                if (param != null) {
                    parcel.writeByteArray(param);
                }
            }
        }.invoke(requestCode);
    }

    /**
     * 设置校验离线PIN的返回结果
     *
     * @param result
     */
    private void setVerifyOfflinePinResult(final VerifyOfflinePinResult result) {
        // Called from the listener on the IPC thread to send the handler's PIN verification result
        // back to the kernel. The result object writes its own fields into the parcel.
        Precondition.checkNotNull(result);
        new RemoteInvoker(this.packageName) {
            protected void onRequest(Parcel parcel) {
                result.writeToParcel(parcel);
            }
        }.invoke(REQ_SETVERIFYOFFLINEPINRESULT);
    }

    /**
     * 公共请求基类
     *
     */
    private static abstract class RemoteInvoker {
        /**
         * ERROR_FAIL is the default outcome of invoke and is also returned when the request throws
         * RequestException.
         */
        static final int ERROR_NONE = 0;
        static final int ERROR_FAIL = 1;
        private String packageName;

        public RemoteInvoker(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Runs one request: request code, subclass payload, a synchronous call under
         * EMVL2_PROCESS_DO_INTERFACE, then reply parsing. Both parcels are recycled in the finally
         * block on every path, early returns included.
         */
        public final int invoke(int requestCode) {
            Parcel request = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int ret = ERROR_FAIL;
            try {
                try {
                    request.writeInt(requestCode);
                    onRequest(request);
                    MasterController.getInstance().request(this.packageName,
                            RequestCode.EMVL2_PROCESS_DO_INTERFACE,
                            request, reply);
                    if (reply.dataAvail() == 0) {
                        logger.debug("# execute[" + requestCode
                                + " ] | no reply data!");
                        // For REQ_TRANSFER, an empty reply counts as failure (1), because ret
                        // still holds ERROR_FAIL; for every other code it counts as success (0).
                        // This is why transferEMV keeps its listener when nothing comes back.
                        ret = requestCode == REQ_TRANSFER ? ret : ERROR_NONE;
                        return ret;
                    }
                    // The first int of a non-empty reply is the result code, and it is returned to
                    // the caller unchanged.
                    ret = reply.readInt();
                    logger.debug("# execute[" + requestCode
                            + " ] | ret: " + ret);
                    // On a nonzero result, onResponse is skipped, so output buffers and lists keep
                    // their previous contents.
                    if (ret != 0) {
                        return ret;
                    }
                    if (reply.dataAvail() > 0) {
                        onResponse(reply);
                    }
                } catch (RequestException e) {
                    // Only RequestException is caught here. It is printed and reported as
                    // ERROR_FAIL; other exceptions propagate after the parcels are recycled.
                    e.printStackTrace();
                    ret = ERROR_FAIL;
                    return ret;
                }

            } finally {
                reply.recycle();
                request.recycle();
            }
            return ret;
        }

        /**
         * Default is an empty payload, used by requests such as getBalance.
         */
        protected void onRequest(Parcel parcel) {
        }

        /**
         * Default ignores any reply data after the result.
         */
        protected void onResponse(Parcel parcel) {
        }
    }

    /**
     * Receives kernel events for this kernel's package. Each event is parsed on the IPC thread,
     * and the handler call is then posted to the UI thread, except for offline PIN verification.
     */
    private class EMVProcessListener extends RemoteListener {
        private static final int EVENT_WAIT_CARD = 1;
        private static final int EVENT_APP_SELECTION = 2;
        private static final int EVENT_FINAL_SELECT = 3;
        private static final int EVENT_READ_RECORD = 4;
        private static final int EVENT_CARD_HOLDER_VERIFY = 5;
        private static final int EVENT_ONLINE_PROCESS = 6;
        private static final int EVENT_END_PROCESS = 8;
        private static final int EVENT_SEND_OUT = 9;
        private static final int EVENT_OBTAIN = 10;
        private static final int EVENT_VERIFY_OFFLINE_PIN = 11;
        private static final int EVENT_TRANSFER_EMV = 12;

        public EMVProcessListener() {
            super();
            // Events are delivered on the IPC thread, so each handler must read all of its fields
            // from the parcel before returning rather than inside the posted Runnable.
            setRunOnIPCThread();
        }

        protected void onListened(Parcel parcel) {
            // Every event parcel begins with the event id. The fields read by the chosen handler
            // follow in a fixed order.
            int event = parcel.readInt();
            logger.debug("## [EMVKernel] event  ->  "
                    + getEventDescription(event) + " ##");
            switch (event) {
                case EVENT_APP_SELECTION://2
                    onAppSelection(parcel);
                    break;
                case EVENT_FINAL_SELECT://3
                    onFinalSelect(parcel);
                    break;
                case EVENT_READ_RECORD://4
                    onReadRecord(parcel);
                    break;
                case EVENT_CARD_HOLDER_VERIFY://5
                    onCardHolderVerify(parcel);
                    break;
                case EVENT_ONLINE_PROCESS://6
                    onOnlineProcess(parcel);
                    break;
                case EVENT_END_PROCESS://8
                    onEndProcess(parcel);
                    break;
                case EVENT_SEND_OUT://9
                    onSendOut(parcel);
                    break;
                case EVENT_OBTAIN://10
                    onObtain(parcel);
                    break;
                case EVENT_VERIFY_OFFLINE_PIN://11
                    onVerifyOfflinePin(parcel);
                    break;
                case EVENT_TRANSFER_EMV://12
                    onTransferEMV(parcel);
                    break;
                case EVENT_WAIT_CARD://1
                    onWaitCard(parcel);
                    break;
                default:
                    logger.error("unknown EMV event!");
            }
        }

        /**
         * Used only for logging. Unknown ids are shown in hex; for example, event 13 prints "d".
         */
        private String getEventDescription(int event) {
            switch (event) {
                case EVENT_APP_SELECTION:
                    return "EVENT_APP_SELECTION";
                case EVENT_FINAL_SELECT:
                    return "EVENT_FINAL_SELECT";
                case EVENT_READ_RECORD:
                    return "EVENT_READ_RECORD";
                case EVENT_CARD_HOLDER_VERIFY:
                    return "EVENT_CARD_HOLDER_VERIFY";
                case EVENT_ONLINE_PROCESS:
                    return "EVENT_ONLINE_PROCESS";
                case EVENT_END_PROCESS:
                    return "EVENT_END_PROCESS";
                case EVENT_SEND_OUT:
                    return "EVENT_SEND_OUT";
                case EVENT_OBTAIN:
                    return "EVENT_OBTAIN";
                case EVENT_VERIFY_OFFLINE_PIN:
                    return "EVENT_VERIFY_OFFLINE_PIN";
                case EVENT_TRANSFER_EMV:
                    return "EVENT_TRANSFER_EMV";
                case EVENT_WAIT_CARD:
                    return "EVENT_WAIT_CARD";
            }
            return Integer.toHexString(event);
        }

        /**
         * Reads the flag now and forwards it on the UI thread.
         */
        private void onWaitCard(Parcel parcel) {
            final int flag = parcel.readInt();
            this.runOnUIThread(new Runnable() {
                public void run() {
                    if (eventHandler != null) {
                        eventHandler.onWaitCard(flag);
                    }
                }
            });
        }

        private void onAppSelection(Parcel parcel) {
            // Reads, in order, a reselect flag (any nonzero int means true), the candidate AID
            // list and the selected AID bytes. The order must match the sender.
            final boolean isReselect = parcel.readInt() != 0;
            final List<CandidateAIDInfo> candList = EmvRequestExecutor.getList(parcel,
                    CandidateAIDInfo.class);
            final byte[] selectedAid = parcel.createByteArray();
            this.runOnUIThread(new Runnable() {
                public void run() {
                    if (eventHandler != null) {
                        eventHandler.onAppSelection(isReselect, candList,
                                selectedAid);
                    }
                }
            });
        }

        private void onFinalSelect(Parcel parcel) {
            // load returns null when the payload is empty, so handlers may receive null data
            // objects.
            final FinalSelectData finalData = load(parcel,
                    new FinalSelectData());
            this.runOnUIThread(new Runnable() {
                public void run() {
                    if (eventHandler != null) {
                        eventHandler.onFinalSelect(finalData);
                    }
                }
            });
        }

        private void onReadRecord(Parcel parcel) {
            final RecordData recordData = load(parcel,
                    new RecordData());
            this.runOnUIThread(new Runnable() {
                public void run() {
                    if (eventHandler != null) {
                        eventHandler.onReadRecord(recordData);
                    }
                }
            });
        }

        private void onCardHolderVerify(Parcel parcel) {
            final CVMData cvmData = load(parcel, new CVMData());
            this.runOnUIThread(new Runnable() {
                public void run() {
                    if (eventHandler != null) {
                        eventHandler.onCardHolderVerify(cvmData);
                    }
                }
            });
        }

        private void onOnlineProcess(Parcel parcel) {
            final TransactionData transactionData = load(parcel,
                    new TransactionData());
            this.runOnUIThread(new Runnable() {
                public void run() {
                    if (eventHandler != null) {
                        eventHandler.onOnlineProcess(transactionData);
                    }
                }
            });
        }

        private void onEndProcess(Parcel parcel) {
            // The result int comes before the transaction data, so it has to be read first.
            final int result = parcel.readInt();
            final TransactionData transactionData = load(parcel,
                    new TransactionData());
            this.runOnUIThread(new Runnable() {
                public void run() {
                    if (eventHandler != null) {
                        eventHandler.onEndProcess(result, transactionData);
                    }
                }
            });
        }

        /**
         * Reads an instruction code and its byte array; the array may be null if the sender wrote
         * none.
         */
        private void onSendOut(Parcel parcel) {
            final int ins = parcel.readInt();
            final byte[] outData = parcel.createByteArray();
            this.runOnUIThread(new Runnable() {
                public void run() {
                    if (eventHandler != null) {
                        eventHandler.onSendOut(ins, outData);
                    }
                }
            });
        }

        /**
         * Same layout as the send-out event: an instruction int followed by a byte array.
         */
        private void onObtain(Parcel parcel) {
            final int ins = parcel.readInt();
            final byte[] inData = parcel.createByteArray();
            this.runOnUIThread(new Runnable() {
                public void run() {
                    if (eventHandler != null) {
                        eventHandler.onObtain(ins, inData);
                    }
                }
            });
        }

        /**
         * Runs synchronously on the IPC thread. The handler is called directly and must return a
         * result, which is sent back at once through setVerifyOfflinePinResult.
         */
        private void onVerifyOfflinePin(Parcel parcel) {
            int flag = parcel.readInt();
            byte[] random = parcel.createByteArray();
            CAPKey capk = load(parcel, new CAPKey());
            logger.debug(
                    "## onVerifyOfflinePin | flag: " + flag + ", random: " + (random == null ? "null" : BytesUtil.bytes2HexString(random)));
            if (eventHandler != null) {
                logger.debug("# begin verify offline PIN #");
                VerifyOfflinePinResult result = eventHandler.onVerifyOfflinePin(
                        flag, random == null || random.length == 0 ? null : random, capk);
                logger.debug("# end verify offline PIN, result: "
                        + result.getResult() + ", sw12: " + result.getSw1Sw2());
                // Only the low byte of the result is compared. For example, 0x1E6 gives 230 and is
                // rewritten to 0 before it is sent.
                int rst = result.getResult() & 0xFF;
                if (rst == 230 || rst == 231) {
                    result.setResult(0);
                }
                // If there is no handler, nothing is sent back for this event.
                setVerifyOfflinePinResult(result);
            }
        }

        /**
         * Updates signalId from the event when data is present, which can enable or disable
         * signalInTLV. No callback is posted.
         */
        private void onTransferEMV(Parcel parcel) {
            if (parcel.dataAvail() > 0) {
                signalId = parcel.readInt();
                logger.debug("# onTransferEMV | signalId = " + signalId);
            }
        }

        /**
         * Only logs; handler state and signalId are left as they are.
         */
        public void onCrash() {
            logger.error("MC service is down!!!");
        }

        /**
         * Fills the given object from the next byte array, or returns null when that array is null
         * or empty. The array is read either way, which keeps the parcel position in step for the
         * fields that follow.
         */
        private <T extends BinaryData> T load(Parcel parcel, T data) {
            byte[] bytes = parcel.createByteArray();
            if (bytes == null || bytes.length == 0) {
                return null;
            }

            data.fromBinary(bytes);
            return data;
        }

        /**
         * Fixed id under which the listener is installed and uninstalled. startEMV, release and
         * transferEMV all use it to find this kernel's listener.
         */
        public int getEventId() {
            return 0x0602;
        }

    }
}
