/*
 * Turns a numeric device result code into an error record for one kind of check. getError picks
 * one of six static lookup tables by the LocalCheckEnum value and looks the code up there. It then
 * converts either the matching ErrorObj or a generic fallback into a map through toMap. The tables
 * are filled once during class initialisation and only read afterwards, so calls share no changing
 * state. Each ErrorObj is built from a code, a short message and a suggestion text.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.models.ErrorObj;

import java.util.HashMap;

/**
 * Package-private and final, so only code in this package can call getError, and the tables are
 * reachable only through it.
 */
final class ErrorTmd {

    /**
     * Double-brace initialisation makes an anonymous HashMap subclass. It is static, so it holds
     * no outer instance. These tables are only read after class initialisation.
     */
    private static HashMap<Integer, ErrorObj> testCardErrors = new HashMap<Integer, ErrorObj>() {{
        // Suggestion texts in this table are empty strings. Key 0x81 also appears in
        // bloodFatErrors with a different entry, so the check type passed to getError decides
        // which message comes back, not the code alone.
        put(0x81, new ErrorObj(0x81, "用户中断测量", ""));
        put(0x90, new ErrorObj(0x90, "正在测试，正忙", ""));
        put(0x91, new ErrorObj(0x91, "测试头正在复位", ""));
        put(0x92, new ErrorObj(0x92, "运行到指定位置", ""));
        put(0x93, new ErrorObj(0x93, "测试头正在复位", ""));
        put(0x94, new ErrorObj(0x94, "正在测试试卡", ""));
        put(0x98, new ErrorObj(0x98, "动作完成", ""));
        put(0x99, new ErrorObj(0x99, "测试完成，准备传输数据", ""));
        put(0x9A, new ErrorObj(0x9A, "复位找不到OP了，出错。", ""));
        put(0x9B, new ErrorObj(0x9B, "超过数据记录上限，出错。", ""));
        put(0x9C, new ErrorObj(0x9C, "超过最大运行步数，出错。", ""));
    }};


    private static HashMap<Integer, ErrorObj> temperatureErrors = new HashMap<Integer, ErrorObj>() {{
        // Every entry here carries the same suggestion text. The keys are four-hex-digit values
        // rather than single bytes.
        put(0x4561, new ErrorObj(0x4561, "测量温度过高（人体：T>43.0℃，物体：T>100.0℃)", "\"请将仪器移至10℃-40℃的环境下再操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x4562, new ErrorObj(0x4562, "测量温度过低（人体：T<32.0℃，物体：T<0.0℃)", "\"请将仪器移至10℃-40℃的环境下再操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x5471, new ErrorObj(0x5471, "操作环境温度过高(T\u226740.0℃)", "\"请将仪器移至10℃-40℃的环境下再操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x5472, new ErrorObj(0x5472, "操作环境温度过低(T<10.0℃)", "\"请将仪器移至10℃-40℃的环境下再操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x5554, new ErrorObj(0x5554, "校准环境温度错误（T<23℃或T>27℃）", "\"请将仪器移至10℃-40℃的环境下再操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x5555, new ErrorObj(0x5555, "硬件错误", "\"请将仪器移至10℃-40℃的环境下再操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
    }};
    private static HashMap<Integer, ErrorObj> toneErrors = new HashMap<Integer, ErrorObj>() {{
        // Key 0x03 also appears in stripSlotErrors and bloodPressureErrors, each time with a
        // different message.
        put(0x03, new ErrorObj(0x03, "存储数据读取错误", "\"数据传输失败。请重新操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x04, new ErrorObj(0x04, "存储数据上传错误", "\"数据传输失败。请重新操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x17, new ErrorObj(0x17, "\"使用错误试纸\n①试纸不匹配；\n②插错插孔；\n③错误操作，先吸血再插的试纸。\"", "\"①请核对试纸型号\n②将未吸过血的试纸正面朝上，按箭头方向插入试纸孔。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x18, new ErrorObj(0x18, "试纸不匹配或已失效", "\"①请核对试纸型号\n②请核对试纸保质期，更换新试纸测试。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x36, new ErrorObj(0x36, "环境温度超出使用范围", "\"请将仪器放置在5-40℃室温下静止20分钟，再使用。 \n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x2D, new ErrorObj(0x2D, "测量中操作中断", "\"测试中，切勿拔出试纸。请更换试纸重新测量。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x3E, new ErrorObj(0x3E, "储存数据出错", "\"数据传输失败。请重新操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x4D, new ErrorObj(0x4D, "多功能测试仪与检测助手连接不当", "\"请拔掉多功能测试仪，8秒后再插入使用。\n如还未能解决，请点击“去咨询”联系客服。\""));
    }};

    private static HashMap<Integer, ErrorObj> bloodFatErrors = new HashMap<Integer, ErrorObj>() {{
        // This table mixes hex keys 0x81 to 0x85 (decimal 129 to 133) with decimal keys 0 to 6 and
        // 250 to 253. The ranges do not overlap, so each put adds its own entry instead of
        // replacing an earlier one.
        put(0x81, new ErrorObj(0x81, "用户中断测试", "\"测试中，切勿按任何按键中断测试，请换新测试卡测试。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x82, new ErrorObj(0x82, "测试完用户拨出测试卡", "\"测试完成，拔出测试卡后会有此显示。正常更换测试卡继续测量即可。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x83, new ErrorObj(0x83, "滴血不足", "\"滴血时，一定要充足，请换新测试卡测试。\n请点击下方视频或前往“去咨询”联系客服\""));
        put(0x84, new ErrorObj(0x84, "系统计算出错", "\"系统计算出错，请更换测试卡重新测量。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x85, new ErrorObj(0x85, "测试中用户拨出测试卡", "请更换测试卡重新测量。如还未能解决，请点击“去咨询”联系客服。"));
        put(0, new ErrorObj(0, "新试纸", "反光值在规定范围内的试纸，根据三孔不均匀性判断是血脂试条，还是血红蛋白试条"));
        put(1, new ErrorObj(1, "请插入试纸", "未检测到插试纸条（通过IR检测）"));
        put(2, new ErrorObj(2, "无效试纸", "反光值偏低或偏高的试纸（可能无试纸）"));
        put(3, new ErrorObj(3, "用过的试纸", "反光值偏低，并且还在设置的范围内"));
        put(4, new ErrorObj(4, "代码卡与试条不符", "判断三个孔的光差，确定是血脂试条还是血红蛋白 ，然后再判断代码卡是否与之匹配。"));
        put(5, new ErrorObj(5, "请拨外挂", "测试完成后的提示"));
        put(6, new ErrorObj(6, "没有Code 信息", "请插入对码卡, 或者使用示例健康App扫描对码"));
        put(250, new ErrorObj(250, "提前结束了", "测试完成后的提示"));
        put(251, new ErrorObj(251, "超时结束了（达到设定的最大次数了)", "超时结束了（达到设定的最大次数了)"));
        put(252, new ErrorObj(252, "用户中断了", "用户中断了"));
        put(253, new ErrorObj(253, "测试过程中，用户拨条了。", "请更换测试卡重新测量。如还未能解决，请点击“去咨询”联系客服。"));
    }};
    private static HashMap<Integer, ErrorObj> stripSlotErrors = new HashMap<Integer, ErrorObj>() {{
        // Keys 0x01 to 0x05 match the first five keys of bloodPressureErrors, but the entries
        // differ.
        put(0x01, new ErrorObj(0x01, "自检异常", "请点击“去咨询”联系客服。"));
        put(0x02, new ErrorObj(0x02, "卡槽白色块颜色异常", "\"自检中卡槽白色块颜色异常，擦拭干净再使用。\n请点击“去咨询”联系客服。\""));
        put(0x03, new ErrorObj(0x03, "测试过程中试纸条滑动", "\"测试中保持设备平放，不要移动试纸条。\n请点击下方视频或前往“去咨询”联系客服\""));
        put(0x04, new ErrorObj(0x04, "未放试纸条或试纸条未插到底", "\"测量前，一定要将试纸全部插入卡槽，并插到底部，再进行测量。\n请点击下方视频或前往“去咨询”联系客服\""));
        put(0x05, new ErrorObj(0x05, "试纸条放反", "\"试纸条应正面朝上放置到卡槽。\n请点击下方视频或前往“去咨询”联系客服\""));
    }};
    private static HashMap<Integer, ErrorObj> bloodPressureErrors = new HashMap<Integer, ErrorObj>() {{
        // Holds codes 0x01 to 0x08 only, so any other code sent with this check type resolves to
        // the fallback.
        put(0x01, new ErrorObj(0x01, "臂带漏气或检测不到脉搏", "①重新插入臂带\n②衣服太厚、臂带绑偏或绑倒，请重新正确绑定臂带后测量\n③更换臂带\n请点击下方视频或前往“去咨询”联系客服"));
        put(0x02, new ErrorObj(0x02, "周围杂讯太多干扰", "因周围杂讯太多，无法测到设备中电压信号，请换个地方重新操作。\n如还未能解决，请点击“去咨询”联系客服"));
        put(0x03, new ErrorObj(0x03, "测量失败", "请重新正确绑定臂带后测量，若连续三次出现以上问题，请点击下方视频或前往“去咨询”联系客服"));
        put(0x04, new ErrorObj(0x04, "用户终止操作", "请重新测量\n如还未能解决，请点击“去咨询”联系客服。"));
        put(0x05, new ErrorObj(0x05, "充气失败", "\"①臂带破损漏气。\n②充气泵故障。\n请点击“去咨询”联系客服。\""));
        put(0x06, new ErrorObj(0x06, "充气压力大于300mmHg", "请重新测量，连续三次出现以上问题，请点击“去咨询”联系客服。"));
        put(0x07, new ErrorObj(0x07, "电量不足", "\"请充完电后再使用。温馨提示：使用电压为3.6V±0.2V的适配器充电。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x08, new ErrorObj(0x08, "未能检测到压力值", "请检查臂带是否紧密贴合或确认蓝牙连接状态"));
    }};

    static HashMap getError(LocalCheckEnum check, Integer code) {
        // The fallback is built on every call, before a table is chosen, and keeps the caller's
        // code. An unknown code is therefore still reported with its own number. For example,
        // getError(Bp, 0x09) misses bloodPressureErrors, and getOrDefault returns the fallback
        // with code 9.
        ErrorObj error = new ErrorObj(code, "未知错误", "无操作建议");
        // Switching on a null check throws NullPointerException before any lookup happens.
        switch (check) {
            case Ch:
                return testCardErrors.getOrDefault(code, error).toMap();

            // Both constants fall through to the same return and share toneErrors.
            case To:
            case Tot:
                return toneErrors.getOrDefault(code, error).toMap();

            case Tp:
                return temperatureErrors.getOrDefault(code, error).toMap();

            case Bp:
                return bloodPressureErrors.getOrDefault(code, error).toMap();

            case Ub:
                return stripSlotErrors.getOrDefault(code, error).toMap();

            case Bf:
                return bloodFatErrors.getOrDefault(code, error).toMap();
        }
        // Reached only for enum constants that have no case above. For those, the fallback is
        // returned whatever the code is.
        return error.toMap();
    }
}
