/*
 * Defines integer request codes for device operations, grouped into numeric blocks by base offset,
 * and turns a code back into its constant name for display. Each operation code is its module's
 * base plus a small index starting at 1, so a code's block can be read from its value. Most bases
 * are multiples of 256, so code / 256 selects the block and code % 256 gives the index.
 * getDescription is a stateless lookup: it maps each constant listed in its switch to that
 * constant's own name, and any other value to a lower-case hex string prefixed with 0x. The class
 * holds only constants and that static method, and its private constructor keeps it from being
 * instantiated.
 */
package com.landicorp.android.eptapi.service;

public final class RequestCode {

    private RequestCode() {
    }

    /**
     * Returns the constant's name as spelled in this class for a known code, otherwise "0x"
     * followed by Integer.toHexString of the value. For example, RFREADER_M1_READ is 512 + 8 = 520
     * and yields "RFREADER_M1_READ", while 538 (512 + 26) matches no case and yields "0x21a". A
     * negative input is printed as its 32-bit two's complement, so -1 gives "0xffffffff". Every
     * branch returns a literal or a concatenation, so the result is never null.
     */
    public static String getDescription(int requestCode) {
        // Each case label is a compile-time constant from this class, and Java rejects duplicate
        // labels. Two constants that share a value therefore cannot both appear here, so a new
        // code whose value collides with an existing one stops compilation as soon as it is added
        // as a case. The order of the cases has no effect on the result.
        switch(requestCode){
            // The returned strings are typed by hand, not derived from the field names. Renaming a
            // constant or adding a new one needs a matching edit here; otherwise the code prints
            // in hex form.
            case MAG_SEARCH_CARD: return "MAG_SEARCH_CARD";
            case MAG_STOP_SEARCH: return "MAG_STOP_SEARCH";
            case PACKET_MAKE_PACK: return "PACKET_MAKE_PACK";
            case PACKET_UNPACK: return "PACKET_UNPACK";
            case PRINTER_CACHE_PRINT: return "PRINTER_CACHE_PRINT";
            case PRINTER_GET_FORMAT: return "PRINTER_GET_FORMAT";
            case PRINTER_GET_STATUS: return "PRINTER_GET_STATUS";
            case PRINTER_START_PRINT: return "PRINTER_START_PRINT";
            case RFREADER_ACTIVATE_CARD: return "RFREADER_ACTIVATE_CARD";
            case RFREADER_ACTIVATE_CARD_SYNC: return "RFREADER_ACTIVATE_CARD_SYNC";
            case RFREADER_CARD_TRANSPARENT: return "RFREADER_CARD_TRANSPARENT";
            case RFREADER_CLOSE_DEVICE: return "RFREADER_CLOSE_DEVICE";
            case RFREADER_CPU_EXCHANGE_APDU: return "RFREADER_CPU_EXCHANGE_APDU";
            case RFREADER_CPU_EXCHANGE_APDU_SYNC: return "RFREADER_CPU_EXCHANGE_APDU_SYNC";
            case RFREADER_DEACTIVATE_CARD: return "RFREADER_DEACTIVATE_CARD";
            case RFREADER_HALT: return "RFREADER_HALT";
            case RFREADER_IS_CARD_IN: return "RFREADER_IS_CARD_IN";
            case RFREADER_LED_CTL: return "RFREADER_LED_CTL";
            case RFREADER_M1_ANTI_COLL: return "RFREADER_M1_ANTI_COLL";
            case RFREADER_M1_AUTH: return "RFREADER_M1_AUTH";
            case RFREADER_M1_BACKUP: return "RFREADER_M1_BACKUP";
            case RFREADER_M1_DEC: return "RFREADER_M1_DEC";
            case RFREADER_M1_INC: return "RFREADER_M1_INC";
            case RFREADER_M1_READ: return "RFREADER_M1_READ";
            case RFREADER_M1_REQUEST: return "RFREADER_M1_REQUEST";
            case RFREADER_M1_RESTORE: return "RFREADER_M1_RESTORE";
            case RFREADER_M1_SELECT: return "RFREADER_M1_SELECT";
            case RFREADER_M1_WRITE: return "RFREADER_M1_WRITE";
            case RFREADER_OPEN_DEVICE: return "RFREADER_OPEN_DEVICE";
            case RFREADER_SEARCH_CARD: return "RFREADER_SEARCH_CARD";
            case RFREADER_SET_PARAM: return "RFREADER_SET_PARAM";
            case RFREADER_SET_TIME: return "RFREADER_SET_TIME";
            case RFREADER_STOP_SEARCH: return "RFREADER_STOP_SEARCH";
            case INSERTCARD_CPU_EXCHANGE_APDU: return "INSERTCARD_CPU_EXCHANGE_APDU";
            case INSERTCARD_CPU_EXCHANGE_APDU_SYNC: return "INSERTCARD_CPU_EXCHANGE_APDU_SYNC";
            case INSERTCARD_CPU_EXCHANGE_SAMCMD_SYNC: return "INSERTCARD_CPU_EXCHANGE_SAMCMD_SYNC";
            case INSERTCARD_CPU_INCOMING_APDU: return "INSERTCARD_CPU_INCOMING_APDU";
            case INSERTCARD_CPU_OUTGOING_APDU: return "INSERTCARD_CPU_OUTGOING_APDU";
            case INSERTCARD_CPU_POWERDOWN: return "INSERTCARD_CPU_POWERDOWN";
            case INSERTCARD_CPU_POWERUP: return "INSERTCARD_CPU_POWERUP";
            case INSERTCARD_CPU_POWERUP_SYNC: return "INSERTCARD_CPU_POWERUP_SYNC";
            case INSERTCARD_HALT: return "INSERTCARD_HALT";
            case INSERTCARD_IS_CARD_IN: return "INSERTCARD_IS_CARD_IN";
            case INSERTCARD_SEARCH_CARD: return "INSERTCARD_SEARCH_CARD";
            case INSERTCARD_SIM4428_CHANGEKEY: return "INSERTCARD_SIM4428_CHANGEKEY";
            case INSERTCARD_SIM4428_CHECKDATA: return "INSERTCARD_SIM4428_CHECKDATA";
            case INSERTCARD_SIM4428_LOCKCARD: return "INSERTCARD_SIM4428_LOCKCARD";
            case INSERTCARD_SIM4428_POWERDOWN: return "INSERTCARD_SIM4428_POWERDOWN";
            case INSERTCARD_SIM4428_POWERUP: return "INSERTCARD_SIM4428_POWERUP";
            case INSERTCARD_SIM4428_READ: return "INSERTCARD_SIM4428_READ";
            case INSERTCARD_SIM4428_READERRORCOUNT: return "INSERTCARD_SIM4428_READERRORCOUNT";
            case INSERTCARD_SIM4428_READSTATUS: return "INSERTCARD_SIM4428_READSTATUS";
            case INSERTCARD_SIM4428_VERIFY: return "INSERTCARD_SIM4428_VERIFY";
            case INSERTCARD_SIM4428_WRITE: return "INSERTCARD_SIM4428_WRITE";
            case INSERTCARD_SIM4442_CHANGEKEY: return "INSERTCARD_SIM4442_CHANGEKEY";
            case INSERTCARD_SIM4442_CHECKDATA: return "INSERTCARD_SIM4442_CHECKDATA";
            case INSERTCARD_SIM4442_LOCKCARD: return "INSERTCARD_SIM4442_LOCKCARD";
            case INSERTCARD_SIM4442_POWERDOWN: return "INSERTCARD_SIM4442_POWERDOWN";
            case INSERTCARD_SIM4442_POWERUP: return "INSERTCARD_SIM4442_POWERUP";
            case INSERTCARD_SIM4442_READ: return "INSERTCARD_SIM4442_READ";
            case INSERTCARD_SIM4442_READERRORCOUNT: return "INSERTCARD_SIM4442_READERRORCOUNT";
            case INSERTCARD_SIM4442_READSTATUS: return "INSERTCARD_SIM4442_READSTATUS";
            case INSERTCARD_SIM4442_VERIFY: return "INSERTCARD_SIM4442_VERIFY";
            case INSERTCARD_SIM4442_WRITE: return "INSERTCARD_SIM4442_WRITE";
            case INSERTCARD_STOP_SEARCH: return "INSERTCARD_STOP_SEARCH";
            case NFCRFREADER_CLOSE_DEVICE: return "NFCRFREADER_CLOSE_DEVICE";
            case NFCRFREADER_GET_UID: return "NFCRFREADER_GET_UID";
            case NFCRFREADER_LED_CONTROL: return "NFCRFREADER_LED_CONTROL";
            case NFCRFREADER_OPEN_DEVICE: return "NFCRFREADER_OPEN_DEVICE";
            case NFCRFREADER_POLL_CARD: return "NFCRFREADER_POLL_CARD";
            case NFCRFREADER_SET_PARAM: return "NFCRFREADER_SET_PARAM";
            case NFCRFREADER_STOP_POLL: return "NFCRFREADER_STOP_POLL";
            case NFCRFREADER_TRANSPARENT: return "NFCRFREADER_TRANSPARENT";
            case CASHBOX_OPEN: return "CASHBOX_OPEN";
            case CASHBOX_SET_KEY_STATUS: return "CASHBOX_SET_KEY_STATUS";
            case DLED_CLEAR_LINE: return "DLED_CLEAR_LINE";
            case DLED_CLOSE: return "DLED_CLOSE";
            case DLED_DISPLAY: return "DLED_DISPLAY";
            case DLED_DISPLAY_SEG: return "DLED_DISPLAY_SEG";
            case DLED_GET_ITEM: return "DLED_GET_ITEM";
            case DLED_LIGHT_GET: return "DLED_LIGHT_GET";
            case DLED_LIGHT_SET: return "DLED_LIGHT_SET";
            case DLED_OPEN: return "DLED_OPEN";
            case FELICA_ACTIVATE_ASYNC: return "FELICA_ACTIVATE_ASYNC";
            case FELICA_ACTIVATE_SYNC: return "FELICA_ACTIVATE_SYNC";
            case FELICA_CLOSE: return "FELICA_CLOSE";
            case FELICA_COMMAND_ASYNC: return "FELICA_COMMAND_ASYNC";
            case FELICA_COMMAND_SYNC: return "FELICA_COMMAND_SYNC";
            case FELICA_DEACTIVATE: return "FELICA_DEACTIVATE";
            case FELICA_OPEN: return "FELICA_OPEN";
            case FELICA_POLL_ASYNC: return "FELICA_POLL_ASYNC";
            case FELICA_POLL_SYNC: return "FELICA_POLL_SYNC";
            case FELICA_SET_PARAM_CONFIG: return "FELICA_SET_PARAM_CONFIG";
            case FELICA_STOP_POLL: return "FELICA_STOP_POLL";
            case FISCAL_CLOSE: return "FISCAL_CLOSE";
            case FISCAL_OPEN: return "FISCAL_OPEN";
            case FISCAL_READ: return "FISCAL_READ";
            case FISCAL_READ_AND_WRITE: return "FISCAL_READ_AND_WRITE";
            case FISCAL_SET_TIMEOUT: return "FISCAL_SET_TIMEOUT";
            case FISCAL_SET_TRYTIMES: return "FISCAL_SET_TRYTIMES";
            case FISCAL_WRITE: return "FISCAL_WRITE";
            case INSERTCARD_AT1604_BLOW: return "INSERTCARD_AT1604_BLOW";
            case INSERTCARD_AT1604_CHANGEKEY: return "INSERTCARD_AT1604_CHANGEKEY";
            case INSERTCARD_AT1604_POWERDOWN: return "INSERTCARD_AT1604_POWERDOWN";
            case INSERTCARD_AT1604_POWERUP: return "INSERTCARD_AT1604_POWERUP";
            case INSERTCARD_AT1604_READ: return "INSERTCARD_AT1604_READ";
            case INSERTCARD_AT1604_READERRORCOUNT: return "INSERTCARD_AT1604_READERRORCOUNT";
            case INSERTCARD_AT1604_SETCARDTYPE: return "INSERTCARD_AT1604_SETCARDTYPE";
            case INSERTCARD_AT1604_VERIFY: return "INSERTCARD_AT1604_VERIFY";
            case INSERTCARD_AT1604_WRITE: return "INSERTCARD_AT1604_WRITE";
            case INSERTCARD_AT1608_AUTHENTICATIONSTEP1: return "INSERTCARD_AT1608_AUTHENTICATIONSTEP1";
            case INSERTCARD_AT1608_AUTHENTICATIONSTEP2: return "INSERTCARD_AT1608_AUTHENTICATIONSTEP2";
            case INSERTCARD_AT1608_CHANGEACCESSSTATUS: return "INSERTCARD_AT1608_CHANGEACCESSSTATUS";
            case INSERTCARD_AT1608_CHANGEKEY: return "INSERTCARD_AT1608_CHANGEKEY";
            case INSERTCARD_AT1608_IOTEST: return "INSERTCARD_AT1608_IOTEST";
            case INSERTCARD_AT1608_POWERDOWN: return "INSERTCARD_AT1608_POWERDOWN";
            case INSERTCARD_AT1608_POWERUP: return "INSERTCARD_AT1608_POWERUP";
            case INSERTCARD_AT1608_READ: return "INSERTCARD_AT1608_READ";
            case INSERTCARD_AT1608_READACCESSSTATUS: return "INSERTCARD_AT1608_READACCESSSTATUS";
            case INSERTCARD_AT1608_READAUTHINFO: return "INSERTCARD_AT1608_READAUTHINFO";
            case INSERTCARD_AT1608_READERRORCOUNT: return "INSERTCARD_AT1608_READERRORCOUNT";
            case INSERTCARD_AT1608_READFUSE: return "INSERTCARD_AT1608_READFUSE";
            case INSERTCARD_AT1608_SETUSERZONE: return "INSERTCARD_AT1608_SETUSERZONE";
            case INSERTCARD_AT1608_VERIFY: return "INSERTCARD_AT1608_VERIFY";
            case INSERTCARD_AT1608_WRITE: return "INSERTCARD_AT1608_WRITE";
            case INSERTCARD_AT1608_WRITEAUTHINFO: return "INSERTCARD_AT1608_WRITEAUTHINFO";
            case INSERTCARD_AT1608_WRITEFUSE: return "INSERTCARD_AT1608_WRITEFUSE";
            case INSERTCARD_AT24CXX_POWERDOWN: return "INSERTCARD_AT24CXX_POWERDOWN";
            case INSERTCARD_AT24CXX_POWERUP: return "INSERTCARD_AT24CXX_POWERUP";
            case INSERTCARD_AT24CXX_READ: return "INSERTCARD_AT24CXX_READ";
            case INSERTCARD_AT24CXX_SETCARDTYPE: return "INSERTCARD_AT24CXX_SETCARDTYPE";
            case INSERTCARD_AT24CXX_WRITE: return "INSERTCARD_AT24CXX_WRITE";
            case SCANNER_SET_DEVICE: return "SCANNER_SET_DEVICE";
            case SCANNER_SET_PARAM: return "SCANNER_SET_PARAM";
            case SCANNER_START: return "SCANNER_START";
            case SCANNER_STOP: return "SCANNER_STOP";
            case SIGNPANEL_BMP_RESIZE_FOR_STYLUS_PRINTER: return "SIGNPANEL_BMP_RESIZE_FOR_STYLUS_PRINTER";
            case SIGNPANEL_CLOSE: return "SIGNPANEL_CLOSE";
            case SIGNPANEL_END: return "SIGNPANEL_END";
            case SIGNPANEL_GET_PARAM: return "SIGNPANEL_GET_PARAM";
            case SIGNPANEL_GET_SIGN_DATA: return "SIGNPANEL_GET_SIGN_DATA";
            case SIGNPANEL_JBIG_COMPRESSION: return "SIGNPANEL_JBIG_COMPRESSION";
            case SIGNPANEL_JBIG_DECOMPRESSION: return "SIGNPANEL_JBIG_DECOMPRESSION";
            case SIGNPANEL_OPEN: return "SIGNPANEL_OPEN";
            case SIGNPANEL_SET_PARAM: return "SIGNPANEL_SET_PARAM";
            case SIGNPANEL_START: return "SIGNPANEL_START";
            case SIGNPANEL_STOP: return "SIGNPANEL_STOP";
            case SIGNPANEL_TRANS_BITMAP_TO_PRINTER: return "SIGNPANEL_TRANS_BITMAP_TO_PRINTER";
            case USE_DEFAULT_IME: return "USE_DEFAULT_IME";
            case EMVL2_DO_INTERFACE: return "EMVL2_DO_INTERFACE";
            case EMVL2_PROCESS_DO_INTERFACE: return "EMVL2_PROCESS_DO_INTERFACE";
            case VBT_SERIALPORT_CLEAR_BUFFER: return "VBT_SERIALPORT_CLEAR_BUFFER";
            case VBT_SERIALPORT_CLOSE: return "VBT_SERIALPORT_CLOSE";
            case VBT_SERIALPORT_GET_BASE_STATE: return "VBT_SERIALPORT_GET_BASE_STATE";
            case VBT_SERIALPORT_IS_BUFFER_EMPTY: return "VBT_SERIALPORT_IS_BUFFER_EMPTY";
            case VBT_SERIALPORT_OPEN: return "VBT_SERIALPORT_OPEN";
            case VBT_SERIALPORT_READ: return "VBT_SERIALPORT_READ";
            case VBT_SERIALPORT_WRITE: return "VBT_SERIALPORT_WRITE";
            case IDCARD_CHECK_STATUS: return "IDCARD_CHECK_STATUS";
            case IDCARD_COLD_RESET: return "IDCARD_COLD_RESET";
            case IDCARD_CONVERT_IMAGE: return "IDCARD_CONVERT_IMAGE";
            case IDCARD_DOFINAL: return "IDCARD_DOFINAL";
            case IDCARD_READ_APPEND_MESSAGE: return "IDCARD_READ_APPEND_MESSAGE";
            case IDCARD_READ_FIX_MESSAGE: return "IDCARD_READ_FIX_MESSAGE";
            case IDCARD_READ_CTL_DATA: return "IDCARD_READ_CTL_DATA";
            case IDCARD_READ_MANAGE_MESSAGE: return "IDCARD_READ_MANAGE_MESSAGE";
            case IDCARD_RESET: return "IDCARD_RESET";
            case IDCARD_GET_CTL_VERSION: return "IDCARD_GET_CTL_VERSION";
            case IDCARD_SEARCHCARD: return "IDCARD_SEARCHCARD";
            case IDCARD_SELECT_CARD: return "IDCARD_SELECT_CARD";
            case IDCARD_STOPSEARCH: return "IDCARD_STOPSEARCH";
            // Reached for any value without a case, including the block bases themselves: 0 gives
            // "0x0", 256 gives "0x100" and 4096 gives "0x1000". The hex digits are lower case and
            // have no leading zeros or padding.
            default:return "0x" + Integer.toHexString(requestCode);
        }
    }

	/*
     * 定义各功能模块 的 offset 值，各功能返回的值不能和"各功能模块 的 offset 值" 相同。<br>
	 * 每个功能模块一个 offset, 返回值范围是 "offset" ~ "offset + 0XFF" 的范围
	  */
    private static final int PRINTER_OFF = 256;// PRINTER_OFF~PRINTER_OFF+255
    /**
     * With a base of zero, the magnetic-card codes are just 1 and 2. Under the rule above, 0
     * itself is left free, and no constant in this class equals 0.
     */
    private static final int MAG_CARD_OFF = 0;// MAG_CARD_OFF~MAG_CARD_OFF+255
    /**
     * The RF reader block covers 512 to 767, that is 0x200 to 0x2FF.
     */
    private static final int RFREADER_OFF = 512;// RFREADER_OFF~RFREADER_OFF+255
    /**
     * The insert-card block, 768 to 1023, is shared. The reader and CPU-card operations use
     * indices 1 to 12 (769 to 780). The card-type bases below are placed inside the same 256-wide
     * range at 16-step spacing and do not get blocks of their own.
     */
    private static final int INSERTCARD_READER_OFF = 768;// INSERTCARD_READER_OFF~INSERTCARD_READER_OFF+255
    /**
     * Card-type bases at 784, 800, 816, 832 and 848 are 16 apart, so a type whose index passed 15
     * would run into the next base. For instance, SIM4442 spans 785 to 794 and SIM4428 begins at
     * 801.
     */
    private static final int INSERTCARD_SIM4442_OFF = 784;// COS_SIM4442
    private static final int INSERTCARD_SIM4428_OFF = 800;// COS_SIM4428
    /**
     * Declared before AT1604 but numerically after it: AT1604 codes lie between 816 and 831, and
     * AT24CXX codes between 832 and 847.
     */
    private static final int INSERTCARD_AT24CXX_OFF = 832;// AT24CXX
    private static final int INSERTCARD_AT1604_OFF = 816;// AT1604
    /**
     * AT1608 is the last base in the insert-card block, and its codes run up to index 17, that is
     * 849 to 865. Any further base in this block has to start above 865 to stay clear of them.
     * Unlike the other card-type bases, this one is public.
     */
    public static final int INSERTCARD_AT1608_OFF = 848;// AT1608
    /**
     * The private bases from 256 to 1792 step by 256 but are declared out of numeric order. The
     * printer, cash box, packet, scanner and ID-card blocks sit at 0x100, 0x400, 0x500, 0x600 and
     * 0x700 respectively.
     */
    private static final int SCANNER_OFF = 1536;// SCANNER_OFF~SCANNER_OFF+255
    private static final int CASHBOX_OFF = 1024;//CASHBOX_OFF~CASHBOX_OFF+255
    private static final int PACKET_OFF = 1280;//PACKET_OFF~PACKET_OFF+255
    private static final int IDCARD_OFF = 1792;
    /**
     * The public bases 3584, 3840, 4096, 4352, 4608 and 4864 (0xE00 to 0x1300) continue the
     * 256-wide layout, so the high byte of a code in this range names its module. For example,
     * 4099 >> 8 is 16 (0x10), which is the sign-panel block. No base here covers 2048 to 3583.
     */
    public static final int DLED_OFFSET = 3584;
    public static final int NFCRFREADER_OFFSET = 3840;
    public static final int SIGNPANEL_OFFSET = 4096;
    public static final int FELICA_OFFSET = 4352;
    public static final int FISCAL_OFFSET = 4608;
    public static final int VBT_SERIALPORT_OFFSET = 4864;
    /**
     * Sits at 16711680, far above every device block, so the codes built on it (16711681 to
     * 16711683) cannot fall into any of the 256-wide ranges, which end at 5119.
     */
    private static final int OTHER_OFF = 0x00ff0000;

    /**
     * Because the base is 0, each magnetic-card code's value equals its index: MAG_SEARCH_CARD is
     * 1 and MAG_STOP_SEARCH is 2.
     */
    public static final int MAG_SEARCH_CARD = MAG_CARD_OFF + 1;
    public static final int MAG_STOP_SEARCH = MAG_CARD_OFF + 2;

    /**
     * RF reader indices run from 1 to 25 with no gaps, giving codes 513 to 537 (0x201 to 0x219).
     */
    public static final int RFREADER_SEARCH_CARD = RFREADER_OFF + 1;
    public static final int RFREADER_STOP_SEARCH = RFREADER_OFF + 2;
    public static final int RFREADER_IS_CARD_IN = RFREADER_OFF + 3;
    public static final int RFREADER_HALT = RFREADER_OFF + 4;
    public static final int RFREADER_ACTIVATE_CARD = RFREADER_OFF + 5;
    public static final int RFREADER_CPU_EXCHANGE_APDU = RFREADER_OFF + 6;
    public static final int RFREADER_M1_AUTH = RFREADER_OFF + 7;
    public static final int RFREADER_M1_READ = RFREADER_OFF + 8;
    public static final int RFREADER_M1_WRITE = RFREADER_OFF + 9;
    public static final int RFREADER_M1_BACKUP = RFREADER_OFF + 10;
    public static final int RFREADER_M1_RESTORE = RFREADER_OFF + 11;
    public static final int RFREADER_M1_INC = RFREADER_OFF + 12;
    public static final int RFREADER_M1_DEC = RFREADER_OFF + 13;
    public static final int RFREADER_LED_CTL = RFREADER_OFF + 14;
    public static final int RFREADER_SET_PARAM = RFREADER_OFF + 15;
    /**
     * The _SYNC variants at 528 and 529 have indices of their own rather than a bit added to the
     * asynchronous code. RFREADER_ACTIVATE_CARD (517) and RFREADER_ACTIVATE_CARD_SYNC (528) are
     * therefore told apart by value alone.
     */
    public static final int RFREADER_ACTIVATE_CARD_SYNC = RFREADER_OFF + 16;
    public static final int RFREADER_CPU_EXCHANGE_APDU_SYNC = RFREADER_OFF + 17;
    public static final int RFREADER_CARD_TRANSPARENT = RFREADER_OFF + 18;
    public static final int RFREADER_DEACTIVATE_CARD = RFREADER_OFF + 19;
    public static final int RFREADER_SET_TIME = RFREADER_OFF + 20;
    public static final int RFREADER_OPEN_DEVICE = RFREADER_OFF + 21;
    public static final int RFREADER_CLOSE_DEVICE = RFREADER_OFF + 22;
    /**
     * The M1 request, anti-collision and select codes take indices 23 to 25 (535 to 537), after
     * the open and close codes. The next free RF reader index is 26, which is code 538.
     */
    public static final int RFREADER_M1_REQUEST = RFREADER_OFF + 23;
    public static final int RFREADER_M1_ANTI_COLL = RFREADER_OFF + 24;
    public static final int RFREADER_M1_SELECT = RFREADER_OFF + 25;

	/* IC Card */
    /**
     * 搜卡
     */
    public static final int INSERTCARD_SEARCH_CARD = INSERTCARD_READER_OFF + 1;
    /**
     * 停止搜卡
     */
    public static final int INSERTCARD_STOP_SEARCH = INSERTCARD_READER_OFF + 2;
    /**
     * 检测是否有卡放入
     */
    public static final int INSERTCARD_IS_CARD_IN = INSERTCARD_READER_OFF + 3;
    /**
     * 关闭读卡器电源
     */
    public static final int INSERTCARD_HALT = INSERTCARD_READER_OFF + 4;

    // CPU 卡
    /**
     * 通电
     */
    public static final int INSERTCARD_CPU_POWERUP = INSERTCARD_READER_OFF + 5;
    /**
     * 断电
     */
    public static final int INSERTCARD_CPU_POWERDOWN = INSERTCARD_READER_OFF + 6;
    /**
     * 收发数据
     */
    public static final int INSERTCARD_CPU_EXCHANGE_APDU = INSERTCARD_READER_OFF + 7;

    /**
     * The synchronous and SAM variants continue the insert-card reader numbering at 776 to 780.
     * Index 12 (780) is the last one before the SIM4442 base at 784, which leaves only 781 to 783
     * free below that base.
     */
    public static final int INSERTCARD_CPU_POWERUP_SYNC = INSERTCARD_READER_OFF + 8;
    public static final int INSERTCARD_CPU_EXCHANGE_APDU_SYNC = INSERTCARD_READER_OFF + 9;
    public static final int INSERTCARD_CPU_INCOMING_APDU = INSERTCARD_READER_OFF + 10;
    public static final int INSERTCARD_CPU_OUTGOING_APDU = INSERTCARD_READER_OFF + 11;
    public static final int INSERTCARD_CPU_EXCHANGE_SAMCMD_SYNC = INSERTCARD_READER_OFF + 12;

    /**
     * SIM4442 and SIM4428 define the same ten operations at the same indices, so subtracting the
     * base gives the same operation for either type. For example, VERIFY is 787 for SIM4442 and
     * 803 for SIM4428.
     */
    public static final int INSERTCARD_SIM4442_POWERUP = INSERTCARD_SIM4442_OFF + 1;
    public static final int INSERTCARD_SIM4442_POWERDOWN = INSERTCARD_SIM4442_OFF + 2;
    public static final int INSERTCARD_SIM4442_VERIFY = INSERTCARD_SIM4442_OFF + 3;
    public static final int INSERTCARD_SIM4442_CHANGEKEY = INSERTCARD_SIM4442_OFF + 4;
    public static final int INSERTCARD_SIM4442_READERRORCOUNT = INSERTCARD_SIM4442_OFF + 5;
    public static final int INSERTCARD_SIM4442_LOCKCARD = INSERTCARD_SIM4442_OFF + 6;
    public static final int INSERTCARD_SIM4442_READ = INSERTCARD_SIM4442_OFF + 7;
    public static final int INSERTCARD_SIM4442_WRITE = INSERTCARD_SIM4442_OFF + 8;
    public static final int INSERTCARD_SIM4442_READSTATUS = INSERTCARD_SIM4442_OFF + 9;
    public static final int INSERTCARD_SIM4442_CHECKDATA = INSERTCARD_SIM4442_OFF + 10;

    public static final int INSERTCARD_SIM4428_POWERUP = INSERTCARD_SIM4428_OFF + 1;
    public static final int INSERTCARD_SIM4428_POWERDOWN = INSERTCARD_SIM4428_OFF + 2;
    public static final int INSERTCARD_SIM4428_VERIFY = INSERTCARD_SIM4428_OFF + 3;
    public static final int INSERTCARD_SIM4428_CHANGEKEY = INSERTCARD_SIM4428_OFF + 4;
    public static final int INSERTCARD_SIM4428_READERRORCOUNT = INSERTCARD_SIM4428_OFF + 5;
    public static final int INSERTCARD_SIM4428_LOCKCARD = INSERTCARD_SIM4428_OFF + 6;
    public static final int INSERTCARD_SIM4428_READ = INSERTCARD_SIM4428_OFF + 7;
    public static final int INSERTCARD_SIM4428_WRITE = INSERTCARD_SIM4428_OFF + 8;
    public static final int INSERTCARD_SIM4428_READSTATUS = INSERTCARD_SIM4428_OFF + 9;
    public static final int INSERTCARD_SIM4428_CHECKDATA = INSERTCARD_SIM4428_OFF + 10;


    public static final int INSERTCARD_AT24CXX_POWERUP = INSERTCARD_AT24CXX_OFF + 1;
    public static final int INSERTCARD_AT24CXX_POWERDOWN = INSERTCARD_AT24CXX_OFF + 2;
    /**
     * AT24CXX skips index 3, so 835 has no constant and getDescription returns "0x343" for it.
     * READ, WRITE and SETCARDTYPE are 836, 837 and 838.
     */
    public static final int INSERTCARD_AT24CXX_READ = INSERTCARD_AT24CXX_OFF + 4;
    public static final int INSERTCARD_AT24CXX_WRITE = INSERTCARD_AT24CXX_OFF + 5;
    public static final int INSERTCARD_AT24CXX_SETCARDTYPE = INSERTCARD_AT24CXX_OFF + 6;

    /**
     * AT1604 codes run from 817 to 825. Its READ and WRITE sit at indices 6 and 7, whereas in
     * SIM4442 they are 7 and 8, so indices are not interchangeable between card types.
     */
    public static final int INSERTCARD_AT1604_POWERUP = INSERTCARD_AT1604_OFF + 1;
    public static final int INSERTCARD_AT1604_POWERDOWN = INSERTCARD_AT1604_OFF + 2;
    public static final int INSERTCARD_AT1604_VERIFY = INSERTCARD_AT1604_OFF + 3;
    public static final int INSERTCARD_AT1604_CHANGEKEY = INSERTCARD_AT1604_OFF + 4;
    public static final int INSERTCARD_AT1604_READERRORCOUNT = INSERTCARD_AT1604_OFF + 5;
    public static final int INSERTCARD_AT1604_READ = INSERTCARD_AT1604_OFF + 6;
    public static final int INSERTCARD_AT1604_WRITE = INSERTCARD_AT1604_OFF + 7;
    public static final int INSERTCARD_AT1604_SETCARDTYPE = INSERTCARD_AT1604_OFF + 8;
    public static final int INSERTCARD_AT1604_BLOW = INSERTCARD_AT1604_OFF + 9;

    /**
     * The seventeen AT1608 codes, 849 to 865, form the largest card-type set. AUTHENTICATIONSTEP1
     * and AUTHENTICATIONSTEP2 are the distinct codes 861 and 862.
     */
    public static final int INSERTCARD_AT1608_POWERUP = INSERTCARD_AT1608_OFF + 1;
    public static final int INSERTCARD_AT1608_POWERDOWN = INSERTCARD_AT1608_OFF + 2;
    public static final int INSERTCARD_AT1608_VERIFY = INSERTCARD_AT1608_OFF + 3;
    public static final int INSERTCARD_AT1608_CHANGEKEY = INSERTCARD_AT1608_OFF + 4;
    public static final int INSERTCARD_AT1608_READERRORCOUNT = INSERTCARD_AT1608_OFF + 5;
    public static final int INSERTCARD_AT1608_READ = INSERTCARD_AT1608_OFF + 6;
    public static final int INSERTCARD_AT1608_WRITE = INSERTCARD_AT1608_OFF + 7;
    public static final int INSERTCARD_AT1608_READACCESSSTATUS = INSERTCARD_AT1608_OFF + 8;
    public static final int INSERTCARD_AT1608_CHANGEACCESSSTATUS = INSERTCARD_AT1608_OFF + 9;
    public static final int INSERTCARD_AT1608_SETUSERZONE = INSERTCARD_AT1608_OFF + 10;
    public static final int INSERTCARD_AT1608_READFUSE = INSERTCARD_AT1608_OFF + 11;
    public static final int INSERTCARD_AT1608_WRITEFUSE = INSERTCARD_AT1608_OFF + 12;
    public static final int INSERTCARD_AT1608_AUTHENTICATIONSTEP1 = INSERTCARD_AT1608_OFF + 13;
    public static final int INSERTCARD_AT1608_AUTHENTICATIONSTEP2 = INSERTCARD_AT1608_OFF + 14;
    public static final int INSERTCARD_AT1608_READAUTHINFO = INSERTCARD_AT1608_OFF + 15;
    public static final int INSERTCARD_AT1608_WRITEAUTHINFO = INSERTCARD_AT1608_OFF + 16;
    public static final int INSERTCARD_AT1608_IOTEST = INSERTCARD_AT1608_OFF + 17;

    /**
     * Printer codes are 257 to 260, that is 0x101 to 0x104.
     */
    public static final int PRINTER_START_PRINT = PRINTER_OFF + 1;
    public static final int PRINTER_GET_STATUS = PRINTER_OFF + 2;
    public static final int PRINTER_CACHE_PRINT = PRINTER_OFF + 3;
    public static final int PRINTER_GET_FORMAT = PRINTER_OFF + 4;

    /**
     * Scanner codes are 1537 to 1540, cash box codes 1025 and 1026, and packet codes 1281 and
     * 1282. Each starts at its base plus 1, so none equals its own base.
     */
    public static final int SCANNER_START = SCANNER_OFF + 1;
    public static final int SCANNER_STOP = SCANNER_OFF + 2;
    public static final int SCANNER_SET_PARAM = SCANNER_OFF + 3;
    public static final int SCANNER_SET_DEVICE = SCANNER_OFF + 4;

    public static final int CASHBOX_OPEN = CASHBOX_OFF + 1;
    public static final int CASHBOX_SET_KEY_STATUS = CASHBOX_OFF + 2;

    public static final int PACKET_MAKE_PACK = PACKET_OFF + 1;
    public static final int PACKET_UNPACK = PACKET_OFF + 2;

    /**
     * ID-card codes run from 1793 to 1805 in the 0x700 block. IDCARD_STOPSEARCH is index 11 (1803)
     * here, while in the magnetic, RF reader and insert-card blocks stop search is index 2.
     */
    public static final int IDCARD_SEARCHCARD = IDCARD_OFF + 1;
    public static final int IDCARD_READ_FIX_MESSAGE = IDCARD_OFF + 2;
    public static final int IDCARD_READ_APPEND_MESSAGE = IDCARD_OFF + 3;
    public static final int IDCARD_READ_MANAGE_MESSAGE = IDCARD_OFF + 4;
    public static final int IDCARD_RESET = IDCARD_OFF + 5;
    public static final int IDCARD_COLD_RESET = IDCARD_OFF + 6;
    public static final int IDCARD_CHECK_STATUS = IDCARD_OFF + 7;
    public static final int IDCARD_GET_CTL_VERSION = IDCARD_OFF + 8;
    public static final int IDCARD_READ_CTL_DATA = IDCARD_OFF + 9;
    public static final int IDCARD_SELECT_CARD = IDCARD_OFF + 10;
    public static final int IDCARD_STOPSEARCH = IDCARD_OFF + 11;
    public static final int IDCARD_DOFINAL = IDCARD_OFF + 12;
    public static final int IDCARD_CONVERT_IMAGE = IDCARD_OFF + 13;

    /**
     * DLED codes run from 3585 to 3592 (0xE01 to 0xE08).
     */
    public static final int DLED_OPEN = DLED_OFFSET + 1;
    public static final int DLED_CLOSE = DLED_OFFSET + 2;
    public static final int DLED_DISPLAY = DLED_OFFSET + 3;
    public static final int DLED_DISPLAY_SEG = DLED_OFFSET + 4;
    public static final int DLED_CLEAR_LINE = DLED_OFFSET + 5;
    public static final int DLED_LIGHT_SET = DLED_OFFSET + 6;
    public static final int DLED_LIGHT_GET = DLED_OFFSET + 7;
    public static final int DLED_GET_ITEM = DLED_OFFSET + 8;

    /**
     * NFC reader codes 3841 to 3848 form a block separate from RFREADER at 512, so the two
     * readers' codes never share a value even where their names match. For example,
     * RFREADER_SET_PARAM is 527 and NFCRFREADER_SET_PARAM is 3843.
     */
    public static final int NFCRFREADER_OPEN_DEVICE = NFCRFREADER_OFFSET + 1;
    public static final int NFCRFREADER_CLOSE_DEVICE = NFCRFREADER_OFFSET + 2;
    public static final int NFCRFREADER_SET_PARAM = NFCRFREADER_OFFSET + 3;
    public static final int NFCRFREADER_POLL_CARD = NFCRFREADER_OFFSET + 4;
    public static final int NFCRFREADER_STOP_POLL = NFCRFREADER_OFFSET + 5;
    public static final int NFCRFREADER_TRANSPARENT = NFCRFREADER_OFFSET + 6;
    public static final int NFCRFREADER_GET_UID = NFCRFREADER_OFFSET + 7;
    public static final int NFCRFREADER_LED_CONTROL = NFCRFREADER_OFFSET + 8;

    /**
     * Sign-panel codes run from 4097 to 4108. SIGNPANEL_STOP takes the highest index, 12, after
     * the bitmap and compression codes.
     */
    public static final int SIGNPANEL_OPEN = SIGNPANEL_OFFSET + 1;
    public static final int SIGNPANEL_CLOSE = SIGNPANEL_OFFSET + 2;
    public static final int SIGNPANEL_START = SIGNPANEL_OFFSET + 3;
    public static final int SIGNPANEL_END = SIGNPANEL_OFFSET + 4;
    public static final int SIGNPANEL_SET_PARAM = SIGNPANEL_OFFSET + 5;
    public static final int SIGNPANEL_GET_PARAM = SIGNPANEL_OFFSET + 6;
    public static final int SIGNPANEL_GET_SIGN_DATA = SIGNPANEL_OFFSET + 7;
    public static final int SIGNPANEL_JBIG_COMPRESSION = SIGNPANEL_OFFSET + 8;
    public static final int SIGNPANEL_JBIG_DECOMPRESSION = SIGNPANEL_OFFSET + 9;
    public static final int SIGNPANEL_TRANS_BITMAP_TO_PRINTER = SIGNPANEL_OFFSET + 10;
    public static final int SIGNPANEL_BMP_RESIZE_FOR_STYLUS_PRINTER = SIGNPANEL_OFFSET + 11;
    public static final int SIGNPANEL_STOP = SIGNPANEL_OFFSET + 12;

    /**
     * FeliCa codes run from 4353 to 4363. Each sync/async pair takes two adjacent indices, for
     * example POLL_SYNC at 4355 and POLL_ASYNC at 4356.
     */
    public static final int FELICA_OPEN = FELICA_OFFSET + 1;
    public static final int FELICA_CLOSE = FELICA_OFFSET + 2;
    public static final int FELICA_POLL_SYNC = FELICA_OFFSET + 3;
    public static final int FELICA_POLL_ASYNC = FELICA_OFFSET + 4;
    public static final int FELICA_ACTIVATE_SYNC = FELICA_OFFSET + 5;
    public static final int FELICA_ACTIVATE_ASYNC = FELICA_OFFSET + 6;
    public static final int FELICA_COMMAND_SYNC = FELICA_OFFSET + 7;
    public static final int FELICA_COMMAND_ASYNC = FELICA_OFFSET + 8;
    public static final int FELICA_SET_PARAM_CONFIG = FELICA_OFFSET + 9;
    public static final int FELICA_STOP_POLL = FELICA_OFFSET + 10;
    public static final int FELICA_DEACTIVATE = FELICA_OFFSET + 11;

    /**
     * Fiscal codes run from 4609 to 4615, that is 0x1201 to 0x1207.
     */
    public static final int FISCAL_OPEN = FISCAL_OFFSET + 1;
    public static final int FISCAL_CLOSE = FISCAL_OFFSET + 2;
    public static final int FISCAL_READ = FISCAL_OFFSET + 3;
    public static final int FISCAL_WRITE = FISCAL_OFFSET + 4;
    public static final int FISCAL_READ_AND_WRITE = FISCAL_OFFSET + 5;
    public static final int FISCAL_SET_TIMEOUT = FISCAL_OFFSET + 6;
    public static final int FISCAL_SET_TRYTIMES = FISCAL_OFFSET + 7;

    /**
     * Serial-port codes 4865 to 4871 sit in the highest device block, which ends at 5119 (0x13FF).
     */
    public static final int VBT_SERIALPORT_OPEN = VBT_SERIALPORT_OFFSET + 1;
    public static final int VBT_SERIALPORT_CLOSE = VBT_SERIALPORT_OFFSET + 2;
    public static final int VBT_SERIALPORT_WRITE = VBT_SERIALPORT_OFFSET + 3;
    public static final int VBT_SERIALPORT_READ = VBT_SERIALPORT_OFFSET + 4;
    public static final int VBT_SERIALPORT_IS_BUFFER_EMPTY = VBT_SERIALPORT_OFFSET + 5;
    public static final int VBT_SERIALPORT_CLEAR_BUFFER = VBT_SERIALPORT_OFFSET + 6;
    public static final int VBT_SERIALPORT_GET_BASE_STATE = VBT_SERIALPORT_OFFSET + 7;

    /**
     * These codes are 0xff0001 to 0xff0003, or 16711681 to 16711683, and getDescription returns
     * their names. Any other value near OTHER_OFF, such as 16711684, comes back as "0xff0004".
     */
    public static final int USE_DEFAULT_IME = OTHER_OFF + 1;
    public static final int EMVL2_DO_INTERFACE = OTHER_OFF + 2;
    public static final int EMVL2_PROCESS_DO_INTERFACE = OTHER_OFF + 3;
}
