package model.update;

/**
 * What the update server's port map gives for a box uuid: the box's public address and its
 * public ports. The field names are the JSON keys.
 */
public class Easylife {
	public String ip;
	public Integer port_https;
	public Integer port_pc;
	public Integer port_socket;

	public Easylife() {}
}
