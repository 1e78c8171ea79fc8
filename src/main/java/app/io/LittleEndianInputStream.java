/*
 * Reads a RandomAccessFile as an InputStream and adds helpers that decode little-endian ints and
 * shorts. Every read moves the file's own pointer, so getPosition reflects the bytes consumed by
 * any method here.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LittleEndianInputStream extends InputStream{
	private RandomAccessFile file;
	
	public LittleEndianInputStream(RandomAccessFile file) {
		this.file = file;
	}
	
	public long getLength() throws IOException {
		return file.length();
	}
	public long getPosition() throws IOException {
		return file.getFilePointer();
	}
	@Override
	public void close() throws IOException {
		// Also closes the file, since the base InputStream.close does nothing.
		super.close();
		this.file.close();
	}
	@Override
	public int read() throws IOException {		
		return file.read();
	}
	public byte readByte() throws IOException {
		return file.readByte();
	}
	/**
	 * Collects four bytes in file order into a little-endian buffer, so the first byte is the
	 * least significant: bytes 01 02 00 00 give 0x0201, which is 513. readByte throws EOFException
	 * if the file ends first.
	 */
	public int readInt() throws IOException {
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		bbuf.order(ByteOrder.LITTLE_ENDIAN);
		((Buffer) bbuf).clear();
		for (int i = 1; i <= 4; i++){
			bbuf.put(this.file.readByte());
		}
		((Buffer) bbuf).flip();
		return bbuf.getInt();
	}
	public short readShort() throws IOException {
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		((Buffer) bbuf).clear();
		bbuf.order(ByteOrder.LITTLE_ENDIAN);
		bbuf.put(this.file.readByte());
		bbuf.put(this.file.readByte());
		((Buffer) bbuf).flip();
		return bbuf.getShort();
	}

}
