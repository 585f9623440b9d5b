/*
 * Turns a received amount into the clips that speak it, in Chinese reading order: the payment
 * channel, the yuan amount (十/百/千/万 with 零 for gaps), 点 and up to two decimals, then 元.
 * For example ("1", "12.50") gives 微信收款 十 二 点 五 元, ("2", "100500") gives
 * 支付宝收款 十 万 零 五 百 元.
 */
package misnew.collectingsilver.CollectPlay;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import misnew.collectingsilver.R;

public class NumberToMoneyUtils {

    private static final int[] DIGITS = {
            R.raw.voice_0, R.raw.voice_1, R.raw.voice_2, R.raw.voice_3, R.raw.voice_4,
            R.raw.voice_5, R.raw.voice_6, R.raw.voice_7, R.raw.voice_8, R.raw.voice_9};
    // 千, 百, 十 and the ones place of a four-digit section
    private static final int[] SECTION_UNITS = {R.raw.voice_thousand, R.raw.voice_hundred, R.raw.voice_ten, 0};

    /**
     * @param type  "1" for WeChat, anything else for Alipay
     * @param money a decimal amount, rounded to fen
     * @return raw resource ids of the clips in speaking order
     */
    public static List<Integer> toMoneyUnit(String type, String money) {
        List<Integer> units = new ArrayList<>();
        units.add("1".equals(type) ? R.raw.voice_wechat : R.raw.voice_alipay);

        BigDecimal amount = new BigDecimal(money).setScale(2, RoundingMode.HALF_UP);
        long yuan = amount.longValue();
        int fen = amount.subtract(BigDecimal.valueOf(yuan)).movePointRight(2).intValue();

        if (yuan == 0) {
            units.add(DIGITS[0]);
        } else {
            readInteger(yuan, units);
        }
        if (fen > 0) {
            units.add(R.raw.voice_dot);
            units.add(DIGITS[fen / 10]);
            if (fen % 10 != 0) {
                units.add(DIGITS[fen % 10]);
            }
        }
        units.add(R.raw.voice_yuan);
        return units;
    }

    /**
     * n > 0. Above 9999 the part before 万 is read the same way, and a lower section under 1000
     * is joined with 零 (10005 is 一万零五).
     */
    private static void readInteger(long n, List<Integer> units) {
        if (n < 10000) {
            readSection((int) n, true, units);
            return;
        }
        readInteger(n / 10000, units);
        units.add(R.raw.voice_wan);
        int low = (int) (n % 10000);
        if (low == 0) {
            return;
        }
        if (low < 1000) {
            units.add(DIGITS[0]);
        }
        readSection(low, false, units);
    }

    /**
     * 1 <= n <= 9999. Inner zeros become one 零, trailing zeros are silent, and a number that
     * starts with 1 in the tens place says 十 rather than 一十 (12 is 十二, 112 is 一百一十二).
     */
    private static void readSection(int n, boolean leading, List<Integer> units) {
        boolean started = false;
        boolean zero = false;
        for (int i = 0, place = 1000; i < 4; i++, place /= 10) {
            int d = n / place % 10;
            if (d == 0) {
                zero = started;
                continue;
            }
            if (zero) {
                units.add(DIGITS[0]);
                zero = false;
            }
            if (!(leading && !started && i == 2 && d == 1)) {
                units.add(DIGITS[d]);
            }
            if (SECTION_UNITS[i] != 0) {
                units.add(SECTION_UNITS[i]);
            }
            started = true;
        }
    }
}
