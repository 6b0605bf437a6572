/*
 * Finds an IPv4 address for the active network and returns it as a string through the
 * DataCollector contract. collect asks the connectivity manager for the active network. The
 * extension then reads that network's link properties and picks the first address that is not
 * loopback, not link-local and not IPv6. No permission is involved, so requiredPermissions is
 * empty and hasPermissions always returns true.
 */
package ru.alneria.sdk.positioning.radar.internal

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import java.net.Inet6Address
import java.net.NetworkInterface

/**
 * Collects the IP address of the default (active) network interface.
 *
 * Requires no permissions.
 */
class IpAddressDataCollector(context: Context) : DataCollector<String> {
    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun Network?.getIpAddress(): String? {
        if (this == null) {
            return null
        }
        val addresses = connectivityManager.getLinkProperties(this)
            ?.linkAddresses
            ?.mapNotNull { it.address }
        return addresses
            ?.filter { addr ->
                !(
                    addr.isLoopbackAddress ||
                        addr.isLinkLocalAddress ||
                        addr is Inet6Address
                    )
            }
            ?.firstOrNull()
            ?.hostAddress
    }

    // Walks all network interfaces instead of using the connectivity manager
    private fun getLegacyIpAddress(): String? {
        return try {
            NetworkInterface.getNetworkInterfaces()?.toList()
                ?.map { networkInterface ->
                    networkInterface.inetAddresses.toList()
                }
                ?.flatten()
                ?.filter { addr ->
                    !(
                        addr.isLoopbackAddress ||
                            addr.isLinkLocalAddress ||
                            addr is Inet6Address
                        )
                }
                ?.firstOrNull()
                ?.hostAddress
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * activeNetwork is null when there is no default network, and the extension then returns null
     * without querying link properties.
     */
    override fun collect(): String? = connectivityManager.activeNetwork.getIpAddress()

    override fun requiredPermissions(): List<String> = emptyList()

    override fun hasPermissions(): Boolean = true
}
