/*
 * Every subclass draws from one static counter, so task SNs are unique across threads in a JVM
 * until the int wraps. getRequestMsg returns null until encode has run, and the buffer is exactly
 * totalLength bytes, so a field written but not counted in the constructor throws
 * BufferOverflowException.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request;

import com.quatetix.net.request.IRequest;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * 请求基类
 * 报文头：总长度、命令码、任务序号，各4字节大端，其后为子类按序写入的字段。
 * 子类在构造时用 calcAddInt/calcAddBytes 计算长度，在 encode 中按同样顺序写入。
 */
public abstract class Request implements IRequest {
	/**
	 * 任务序号计数器，每个请求取一个
	 */
	private static final AtomicInteger TASK_SN = new AtomicInteger(0);

	private int command;
	private int taskSN;
	/**
	 * Starts at 12, the three 4-byte header ints.
	 */
	private int totalLength = 12;
	private ByteBuffer buffer;

	public Request(int command) {
		this.command = command;
		this.taskSN = TASK_SN.incrementAndGet();
	}

	protected void calcAddInt() {
		totalLength += 4;
	}

	protected void calcAddBytes(byte[] b) {
		// A null array counts only its 4-byte length; a 5-byte label adds 9.
		totalLength += 4 + (b == null ? 0 : b.length);
	}

	/**
	 * 新建缓冲区并写入报文头，重复调用得到相同报文
	 */
	@Override
	public void encode() {
		// A fresh buffer on each call is what lets a second encode succeed instead of overflowing
		// the first buffer.
		buffer = ByteBuffer.allocate(totalLength);
		writeInt(totalLength);
		writeInt(command);
		writeInt(taskSN);
	}

	protected void writeInt(int value) {
		buffer.putInt(value);
	}

	/**
	 * 写入4字节长度及数据，null 写长度0
	 */
	protected void writeBytes(byte[] b) {
		if (b == null) {
			writeInt(0);
			return;
		}
		writeInt(b.length);
		buffer.put(b);
	}

	@Override
	public byte[] getRequestMsg() {
		return buffer == null ? null : buffer.array();
	}

	@Override
	public int getTotalLength() {
		return totalLength;
	}

	@Override
	public int getCommand() {
		return command;
	}

	@Override
	public int getTaskSN() {
		return taskSN;
	}

	@Override
	public void recordLog(Logger log) {
		log.fine("=> command=" + Integer.toHexString(command));
		log.fine("=> taskSN=" + taskSN);
		log.fine("=> totalLength=" + totalLength);
	}
}
