/*
 * Objects that write themselves into a BinaryBuffer and read themselves back.
 */
package pritalia.app;

public interface BufferCodec {

	public void encode(BinaryBuffer buffer);

	public void decode(BinaryBuffer buffer);
}
