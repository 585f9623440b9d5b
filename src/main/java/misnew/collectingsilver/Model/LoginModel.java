/*
 * Jackson binding for the login response: the session token, the discount and refund settings, the
 * signed-in user, the current store and the stores that can be switched to. BaseFragment reads a
 * stored copy under the Hawk key loginInfo. OnSuccessAndFaultSub deletes that key when the server
 * answers 555. Unknown JSON keys are ignored at every level.
 */
package misnew.collectingsilver.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginModel {
    /**
     * Null when the response has no token key.
     */
    private String token;
    /**
     * Ints default to 0 when absent, which is not the enabling value 1 for either flag.
     */
    private int customDiscountFlag;//1:可以自定义优惠
    /**
     * Boxed, so an absent value is null; check for null before comparing a custom discount against
     * it.
     */
    private Double maxCustomDiscount;//最大自定义优惠金额
    private int refundPasswdFlag;//1:退款需要密码
    private UserInfoBean userInfo;
    /**
     * storeInfo and the storeList entries share StoreInfoBean, so the same fields describe the
     * current store and the switchable ones.
     */
    private StoreInfoBean storeInfo;//当前门店
    private List<StoreInfoBean> storeList;//可切换的门店

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getCustomDiscountFlag() {
        return customDiscountFlag;
    }

    public void setCustomDiscountFlag(int customDiscountFlag) {
        this.customDiscountFlag = customDiscountFlag;
    }

    public Double getMaxCustomDiscount() {
        return maxCustomDiscount;
    }

    public void setMaxCustomDiscount(Double maxCustomDiscount) {
        this.maxCustomDiscount = maxCustomDiscount;
    }

    public int getRefundPasswdFlag() {
        return refundPasswdFlag;
    }

    public void setRefundPasswdFlag(int refundPasswdFlag) {
        this.refundPasswdFlag = refundPasswdFlag;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public StoreInfoBean getStoreInfo() {
        return storeInfo;
    }

    public void setStoreInfo(StoreInfoBean storeInfo) {
        this.storeInfo = storeInfo;
    }

    public List<StoreInfoBean> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<StoreInfoBean> storeList) {
        this.storeList = storeList;
    }

    /**
     * Static so Jackson can build it without a LoginModel instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserInfoBean {
        private String userId;
        private String userName;
        private String userPosition;//职位

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserPosition() {
            return userPosition;
        }

        public void setUserPosition(String userPosition) {
            this.userPosition = userPosition;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StoreInfoBean {
        private String storeId;
        private String storeName;
        private String squareName;//商场名称

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public String getSquareName() {
            return squareName;
        }

        public void setSquareName(String squareName) {
            this.squareName = squareName;
        }
    }
}
