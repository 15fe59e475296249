package com.evlato.vstar.request;

/**
 * Implemented by ResultHandler. It tells ApiResponse where the result code and payload live and
 * how to convert the payload.
 */
public interface ResultSpec {
    /**
     * 获取返回结果码key
     * 
     * @return
     */
    public String getResultKey();

    /**
     * 判断结果码是否成功
     * 
     * @param value
     * @return
     */
    public boolean isSuccess(String value);

    /**
     * 获取数据key
     * 
     * @return
     */
    public String getDataKey();

    /**
     * 获取数据类型
     * 
     * @return
     * @see java.lang.Class
     */
    public Class getDataType();
}
