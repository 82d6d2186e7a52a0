package com.tordaro.SmartQuickSettings.mysettings;

/**
 * 레코드 형태 객체의 문자열 표현을 생성하기 위한 헬퍼 클래스.
 */
public abstract class RecordStringHelper {

    /**
     * 레코드 인스턴스의 문자열 표현을 생성합니다.
     *
     * <p>형식: {@code ClassName[field1=value1, field2=value2, ...]}
     *
     * <p>values와 fieldNames의 항목 수는 일치해야 합니다.
     *
     * @param values 필드 값 배열. null 요소는 문자열 "null"로 변환됨
     * @param recordCls 레코드 클래스 객체. getSimpleName()으로 클래스명 추출
     * @param fieldNames 세미콜론으로 구분된 필드명 (예: "title;iconRes;tintColorRes")
     * @return 레코드의 문자열 표현. 빈 필드명이 주어지면 {@code ClassName[]} 반환.
     */
    public static String buildToString(final Object[] values,
                                       final Class<?> recordCls,
                                       final String fieldNames) {
        StringBuilder stringBuilder = new StringBuilder();

        // An empty string is handled separately so it gives zero keys. split drops trailing empty
        // fields, so "a;b;" gives two keys.
        String[] keys = fieldNames.length() == 0 ? new String[0] : fieldNames.split(";");

        stringBuilder.append(recordCls.getSimpleName());
        stringBuilder.append("[");
        // values must have at least as many items as there are keys; extra values are ignored and
        // fewer throw ArrayIndexOutOfBoundsException.
        for(int i = 0; i < keys.length; i++) {
            stringBuilder.append(keys[i]);
            stringBuilder.append("=");
            stringBuilder.append(values[i]);
            if(i != (keys.length-1)) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("]");

        return stringBuilder.toString();
    }

}
