package com.quatetix.net.request;

import java.util.logging.Logger;

/**
 * request接口类
 *
 */
public interface IRequest {

	/**
	 * 编码
	 */
	void encode();

	/**
	 * 获取请求报文数据
	 * 
	 * @return 请求报文字节数组
	 */
	byte[] getRequestMsg();
	
	/**
	 * 获取报文总长度
	 * @return 报文总长度
	 */
	int getTotalLength();

	/**
	 * 获取命令码
	 * @return 命令码
	 */
	int getCommand();

	/**
	 * 获取任务序号
	 * @return 任务序号
	 */
	int getTaskSN();
	
	/**
	 * 记录报文
	 * @param logger 日志记录实例
	 */
	void recordLog(final Logger logger);

}
