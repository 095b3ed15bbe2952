package za.co.selmevex.bantucart.screens.courier

import androidx.compose.foundation.pager.PagerState

/**
 * Utility function to scroll to a page in the pager.
 *
 * @param pagerState The current pager state.
 * @param index The index of the page to scroll to.
 */
suspend fun scrollToPage(pagerState: PagerState, index: Int) {
    // Animates through the intermediate pages and suspends until the scroll ends, so callers need
    // a coroutine scope.
    pagerState.animateScrollToPage(index)
}
