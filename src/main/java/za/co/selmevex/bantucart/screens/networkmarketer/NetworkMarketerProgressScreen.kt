/*
 * The Home tab of a network marketer: overview figures from the dashboard, the share link with its
 * QR code, earnings per month and their history, and the shops the marketer referred. Everything
 * is loaded from the hub endpoints through NetworkMarketerViewModel; the refresh icon reloads it
 * past the server's cache.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import za.co.selmevex.bantucart.composables.ComposableSingletonsNetworkMarketerCard
import za.co.selmevex.bantucart.composables.SmartImage
import za.co.selmevex.bantucart.composables.formatPrice
import za.co.selmevex.bantucart.domain.models.EarningsHistory
import za.co.selmevex.bantucart.domain.models.ReferredShop
import za.co.selmevex.bantucart.domain.repositories.NetworkMarketerRepository
import za.co.selmevex.bantucart.ui.theme.AccentYellow
import za.co.selmevex.bantucart.ui.theme.AquaBlue
import za.co.selmevex.bantucart.ui.theme.BantuGreen
import za.co.selmevex.bantucart.ui.theme.BantuGreenDark
import za.co.selmevex.bantucart.ui.theme.BantuOrange
import za.co.selmevex.bantucart.ui.theme.MediumGray
import za.co.selmevex.bantucart.viewmodels.AuthViewModel
import za.co.selmevex.bantucart.viewmodels.NetworkMarketerViewModel
import za.co.selmevex.bantucart.viewmodels.ReferralDetails

@Composable
fun NetworkMarketerProgressScreen(
    innerPadding: PaddingValues,
    authViewModel: AuthViewModel,
    networkMarketerRepository: NetworkMarketerRepository
) {
    val viewModel = remember { NetworkMarketerViewModel(networkMarketerRepository, authViewModel) }
    val dashboardState by viewModel.dashboardState.collectAsState()
    val earningsState by viewModel.earningsState.collectAsState()
    val shopsState by viewModel.shopsState.collectAsState()
    var referral by remember { mutableStateOf<ReferralDetails?>(null) }
    var referralError by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        NetworkMarketerProgressEffect()
        viewModel.refreshAllData(forceRefresh = false)
        viewModel.fetchEarningsHistory()
        viewModel.getReferralDetails(onSuccess = { referral = it }, onError = { referralError = it })
    }

    val dashboard = dashboardState.dashboard
    val overview = remember(dashboard) {
        dashboard?.summary?.let { s ->
            listOf(
                OverviewCard("Total Earnings", formatPrice(s.totalEarnings), Icons.Default.AttachMoney, BantuGreen),
                OverviewCard("Shops Referred", s.totalShops.toString(), Icons.Default.Store, AquaBlue),
                OverviewCard("This Month", formatPrice(s.thisMonthEarnings), Icons.Default.CalendarMonth, AquaBlue),
                OverviewCard("Pending", formatPrice(s.pendingEarnings), Icons.Default.HourglassEmpty, BantuOrange),
                OverviewCard("Paid", formatPrice(s.paidEarnings), Icons.Default.Payments, BantuGreenDark),
                OverviewCard("Active Shops", s.activeShops.toString(), Icons.Default.CheckCircle, BantuGreen),
                OverviewCard("Orders", s.totalOrders.toString(), Icons.Default.ShoppingCart, AccentYellow)
            )
        }.orEmpty()
    }
    val earnings = earningsState.historyData?.results ?: dashboard?.recentEarnings.orEmpty()
    val shops = shopsState.shopPerformance?.shops ?: dashboard?.referredShops.orEmpty()
    val overviewContent = remember(overview) { OverviewItemContent(overview) }
    val earningContent = remember(earnings) { EarningItemContent(earnings) }
    val shopContent = remember(shops) { ShopItemContent(shops) }
    val error = dashboardState.error ?: earningsState.error ?: shopsState.error

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(innerPadding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("My Progress", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    dashboard?.marketer?.let {
                        Text(
                            "Referral token ${it.referralToken} · ${it.status}",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                IconButton(
                    onClick = {
                        viewModel.refreshAllData()
                        viewModel.fetchEarningsHistory(forceRefresh = true)
                    },
                    content = ComposableSingletonsNetworkMarketerCard.refreshIcon
                )
            }
        }
        if (error != null) {
            item { Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
        if (dashboard == null && dashboardState.isLoading) {
            item { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
        }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(
                    count = overview.size,
                    key = OverviewItemKey({ it.title }, overview),
                    contentType = OverviewItemContentType(OverviewNullContentType, overview),
                    itemContent = { index -> overviewContent(this, index) }
                )
            }
        }
        item { ReferralLinkCard(referral, referralError) }
        earningsState.timeSeriesData?.takeIf { it.data.isNotEmpty() }?.let { series ->
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Text("Earnings (${series.period})", style = MaterialTheme.typography.titleMedium)
                        series.data.forEach {
                            Row(Modifier.fillMaxWidth().padding(top = 6.dp)) {
                                Text(it.periodKey, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                                Text("Orders: ${it.orderCount}  ${formatPrice(it.totalEarnings)}", style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                }
            }
        }
        item { Text("Earnings History", style = MaterialTheme.typography.titleMedium) }
        if (earnings.isEmpty()) {
            item { Text("No earnings yet", color = MediumGray) }
        }
        items(
            count = earnings.size,
            key = EarningItemKey({ it.id }, earnings),
            contentType = EarningItemContentType(EarningNullContentType, earnings),
            itemContent = { index -> earningContent(this, index) }
        )
        item { Text("Referred Shops", style = MaterialTheme.typography.titleMedium) }
        if (shops.isEmpty()) {
            item { Text("No referred shops yet", color = MediumGray) }
        }
        items(
            count = shops.size,
            key = ShopItemKey({ it.id }, shops),
            contentType = ShopItemContentType(ShopNullContentType, shops),
            itemContent = { index -> shopContent(this, index) }
        )
    }
}

@Composable
private fun ReferralLinkCard(referral: ReferralDetails?, error: String?) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Share your link", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            when {
                referral != null -> {
                    SelectionContainer {
                        Text(referral.link, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary)
                    }
                    referral.qrCodeUrl?.let {
                        Spacer(Modifier.height(8.dp))
                        SmartImage(source = it, modifier = Modifier.size(180.dp), contentDescription = "Referral QR code")
                    }
                }
                error != null -> Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                else -> CircularProgressIndicator(Modifier.size(24.dp))
            }
        }
    }
}

@Composable
fun ProgressOverviewCard(title: String, value: String, icon: ImageVector, color: Color) {
    Card(
        modifier = Modifier.width(150.dp),
        colors = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.12f))
    ) {
        Column(Modifier.padding(12.dp)) {
            Icon(icon, contentDescription = null, tint = color)
            Spacer(Modifier.height(8.dp))
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(title, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
fun EarningsCard(earning: EarningsHistory) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(earning.shopName, style = MaterialTheme.typography.titleSmall)
                Text(earning.date.take(10), style = MaterialTheme.typography.bodySmall, color = MediumGray)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(formatPrice(earning.amount), style = MaterialTheme.typography.titleSmall, color = BantuGreenDark)
                Text(
                    earning.status.replaceFirstChar { it.uppercase() },
                    style = MaterialTheme.typography.labelSmall,
                    color = if (earning.status == "paid") BantuGreen else BantuOrange
                )
            }
        }
    }
}

@Composable
fun ReferredShopCard(shop: ReferredShop) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Store, contentDescription = null, tint = AquaBlue)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(shop.name, style = MaterialTheme.typography.titleSmall)
                Text(
                    "Orders: ${shop.totalOrders} · referred ${shop.referredAt.take(10)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MediumGray
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(formatPrice(shop.commissionEarned), style = MaterialTheme.typography.titleSmall, color = BantuGreenDark)
                Text(
                    if (shop.isActive) "Active" else shop.approvalStatus,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (shop.isActive) BantuGreen else MediumGray
                )
            }
        }
    }
}
