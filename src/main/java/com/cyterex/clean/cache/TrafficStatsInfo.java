/*
 * Mutable holder for one row of per-interface, per-uid network traffic counters, with totals and
 * TCP, UDP and other breakdowns for each direction; equality and hashing use only a subset of the
 * fields.
 */
package com.cyterex.clean.cache;

public class TrafficStatsInfo {
	public long idx;
	public String iface;
	public long acct_tag_hex;
	public int  uid_tag_int =  -1;      // 流量所属的 uid(用户id)
	public long cnt_set;

	public long rxBytes;// 总的接收字节数
	public long rxPackets;	// 总的接收包数
	public long txBytes;// 总的发送字节数
	public long txPackets;	// 总的发送包数

	public long rxTcpBytes;
	public long rxTcpPackets;
	public long rxUdpBytes;
	public long rxUdpPackets;
	public long rxOtherBytes;
	public long rxOtherPackets;

	public long txTcpBytes;
	public long txTcpPackets;
	public long txUdpBytes;
	public long txUdpPackets;
	public long txOtherBytes;
	public long txOtherPackets;
	/**
	 * Equal when iface, uid_tag_int, cnt_set, rxBytes and txBytes match; idx, acct_tag_hex, packet
	 * counts and the per-protocol fields are ignored, so records differing only there compare
	 * equal.
	 */
	@Override
	public boolean equals( Object o )
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TrafficStatsInfo that = (TrafficStatsInfo) o;

		if (uid_tag_int != that.uid_tag_int) return false;
		if (cnt_set != that.cnt_set) return false;
		if (rxBytes != that.rxBytes) return false;
		if (txBytes != that.txBytes) return false;
		return iface.equals(that.iface);

	} 
	/**
	 * Built from the same five fields as equals, so equal objects hash alike; each long is folded
	 * by xor-ing its high and low 32 bits.
	 */
	@Override
	public int hashCode()
	{
		int result = iface.hashCode();
		result = 31 * result + (int) uid_tag_int;
		result = 31 * result + (int) (cnt_set ^ (cnt_set >>> 32));
		result = 31 * result + (int) (rxBytes ^ (rxBytes >>> 32));
		result = 31 * result + (int) (txBytes ^ (txBytes >>> 32));
		return result;
	}

	/**
	 * Prints every field, naming the rx and tx fields in snake_case.
	 */
	@Override
	public String toString()
	{
		return "TrafficStatsInfo{" +
				"idx=" + idx +
				", iface='" + iface + '\'' +
				", acct_tag_hex='" + acct_tag_hex + '\'' +
				", uid_tag_int=" + uid_tag_int +
				", cnt_set=" + cnt_set +
				", rx_bytes=" + rxBytes +
				", rx_packets=" + rxPackets +
				", tx_bytes=" + txBytes +
				", tx_packets=" + txPackets +
				", rx_tcp_bytes=" + rxTcpBytes +
				", rx_tcp_packets=" + rxTcpPackets +
				", rx_udp_bytes=" + rxUdpBytes +
				", rx_udp_packets=" + rxUdpPackets +
				", rx_other_bytes=" + rxOtherBytes +
				", rx_other_packets=" + rxOtherPackets +
				", tx_tcp_bytes=" + txTcpBytes +
				", tx_tcp_packets=" + txTcpPackets +
				", tx_udp_bytes=" + txUdpBytes +
				", tx_udp_packets=" + txUdpPackets +
				", tx_other_bytes=" + txOtherBytes +
				", tx_other_packets=" + txOtherPackets +
				'}';
	}
}
