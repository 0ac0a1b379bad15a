/*
 * Defines what a response offers once decoded from a stream or bytes: its result code, payload
 * bytes, task number and error text.
 */
package com.quatetix.net.response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Response接口
 *
 */
public interface IResponse {

	/**
	 * 获取响应码
	 * @return 响应码
	 */
	int getResponseCode();

	/**
	 * 判断是否成功
	 * @return 是否成功
	 */
	boolean isSuccess();

    /**
     * response解码
     * @param bis 输入流对象
     */
    void decode(InputStream bis) throws IOException;
	
	int getTotalLength();
	
	byte[] getResponseData();
	
	/**
	 * Does nothing by default, so a type decoded from a byte array must override it.
	 */
	default void decode(byte[] buffer) {
	}
	
	byte[] getResponseData2();
	
	byte[] getResponseData3();
	
	int getTaskSN();
	
	String getErrorInfo();
	
	void recordLog(final Logger logger);
	
	/**
	 * Returns a new empty list on each call unless overridden.
	 */
	default List<byte[]> toList(){
		return new ArrayList<byte[]>();
	}

}
