package unnamed;

/**
 * The header fields shared by relay request packets: sequence and opcode.
 */
public class ShortState {
	/**
	 * Being a short, it holds only -32768 to 32767.
	 */
	public short sequence;
	public short opcode;
}
