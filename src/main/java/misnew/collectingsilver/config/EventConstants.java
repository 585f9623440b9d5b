/*
 * Bus event kinds; receivers match BaseEvent params against ordinal(), so the order of constants
 * matters.
 */
package misnew.collectingsilver.config;

public enum EventConstants {
    CHANGE_STORE, //更改店铺
    REFRESH_ROOM_ORDER_LIST, //刷新房间订单列表
    CREATE_ORDER_PRINT_COMPLETE, // 创建订单及打印完成回调
    PRINT_PAY_RESULT_CALLBACK, //打印完成支付结果回调
    LOGOUT //登出
}
