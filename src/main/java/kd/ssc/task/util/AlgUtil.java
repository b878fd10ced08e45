/*
 * Numeric helpers: largest-remainder rounding of values into percentages that add up to exactly
 * 100, and a splitter that cuts a list into consecutive chunks of a fixed size.
 */
package kd.ssc.task.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description 数学计算工具类
 */
public class AlgUtil {


    /**
     * 最大余数法
     * 将数组各元素按占总和的比例换算为百分比，并按指定精度保留小数，
     * 舍去后的差额依次补给余数最大的元素，使百分比之和为100。
     *
     * @param data      需要换算的数值数组
     * @param precision 需要的百分比精度，取值0-8，否则原样返回data
     * @return 返回新的百分比
     */
    public static double[] maxRemainder(double[] data, int precision) {
        if (data == null || data.length == 0 || precision < 0 || precision > 8) {
            return data;
        }

        double[] result = new double[data.length];
        double sum = Arrays.stream(data).sum();
        // A zero sum would divide by zero below, so every percentage is returned as 0.
        if (sum == 0) {
            for (int i = 0; i < result.length; i++) {
                result[i] = 0;
            }
            return result;
        }
        //精度等于10的几次方
        double scale = Math.pow(10, precision);
        double percentScale = 100 * scale;
        double[] remainder = new double[data.length];

        //精度范围百分比
        for (int i = 0; i < data.length; i++) {
            // Work in whole units of the requested precision: with precision 2, percentScale is
            // 10000, so 100% is 10000 units.
            double value = (data[i] * percentScale) / sum;
            result[i] = Math.floor(value);
            remainder[i] = value - result[i];
        }
        double currentSum = Arrays.stream(result).sum();

        //循环处理每一个需要补的精度
        while (currentSum < percentScale) {
            double max = Integer.MIN_VALUE;
            int inx = 0;
            for (int i = 0; i < remainder.length; i++) {
                double v = remainder[i];
                if (max < v) {
                    max = v;
                    inx = i;
                }
            }
            result[inx] += 1;
            //清除当前余数最大的元素值
            remainder[inx] = 0;
            currentSum += 1;
        }

        //还原精度的小数
        for (int i = 0; i < result.length; i++) {
            result[i] /= scale;
        }
        return result;

    }

    public static <T> List<List<T>> splitList(List<T> list, int num) {
        int size = list.size();
        // Ceiling division: size 7 with num 3 gives count 3, the loop adds [0,3) and [3,6), and
        // the tail [6,7) is added after it. An empty list yields an empty result. Chunks are
        // subList views of the input.
        int count = (size / num) + (size % num > 0 ? 1 : 0);
        List<List<T>> resList = new ArrayList<>(count);
        int i;
        for (i = 0; i < count - 1; i++) {
            List<T> subList = list.subList(i * num, (i + 1) * num);
            resList.add(subList);
        }
        if (size > 0) {
            resList.add(list.subList(i * num, size));
        }

        return resList;
    }
}
