/*
 * Displays images in Compose from URLs, inline SVG markup or other Coil models, with a shared
 * placeholder drawable and optional rounded-corner clipping. CachedImage, SvgImage and DrawImage
 * pass the source to Coil, and turn inline SVG markup into a base64 data URL so that Coil's SVG
 * decoder can read it. SvgRenderer instead parses the markup with AndroidSVG on a background
 * dispatcher and draws it into a bitmap held in Compose state. SmartImage chooses between them:
 * null gets the placeholder, markup accepted by isSvgContent goes to SvgRenderer, and everything
 * else goes to DrawImage.
 */
package za.co.selmevex.bantucart.composables

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.PictureDrawable
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.caverock.androidsvg.SVG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import za.co.selmevex.bantucart.R

/**
 * Loads a URL through Coil with a crossfade, and shows the app's placeholder drawable both while
 * loading and on failure.
 */
@Composable
fun CachedImage(
    url: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    contentScale: ContentScale = ContentScale.Crop,
    borderRadius: Dp = 0.dp
) {
    val context = LocalContext.current

    // remember has no keys here, so the SVG-capable loader is built once per call site and reused
    // on recomposition rather than rebuilt each time.
    val imageLoader = remember {
        ImageLoader.Builder(context)
            .components {
                add(SvgDecoder.Factory()) // Add SVG support
            }
            .build()
    }

    // A radius of zero or less skips the clip, which leaves the caller's modifier unchanged.
    val modifierWithClip = if (borderRadius > 0.dp) {
        modifier.clip(RoundedCornerShape(borderRadius))
    } else {
        modifier
    }

    // Only the loader is remembered, so the request is built again on every recomposition.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(url)
            .crossfade(true)
            .build(),
        contentDescription = description,
        imageLoader = imageLoader,
        modifier = modifierWithClip,
        placeholder = painterResource(id = R.drawable.bantucart),
        error = painterResource(id = R.drawable.bantucart),
        contentScale = contentScale
    )
}


// SvgImage composable with clipping support; inline SVG markup is turned into a data URL
@Composable
fun SvgImage(
    data: Any?,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Fit,
    borderRadius: Dp = 0.dp,
    showPlaceholder: Boolean = true
) {
    val context = LocalContext.current

    val imageLoader = remember {
        ImageLoader.Builder(context)
            .components {
                add(SvgDecoder.Factory())
            }
            .build()
    }

    // Keyed on data, so the base64 encoding runs again only when the source changes. Non-string
    // models such as resource ids or Uris pass through unchanged.
    val processedSource = remember(data) {
        when (data) {
            is String -> {
                val trimmedSource = data.trim()
                when {
                    // The markup test uses the trimmed text and is case-sensitive, but the
                    // untrimmed string is what gets encoded. For example, "<svg ...></svg>"
                    // becomes "data:image/svg+xml;base64," followed by its encoded bytes, while a
                    // plain URL is returned unchanged.
                    trimmedSource.startsWith("<svg") && trimmedSource.endsWith("</svg>") -> {
                        "data:image/svg+xml;base64," + Base64.encodeToString(
                            data.toByteArray(),
                            Base64.NO_WRAP
                        )
                    }
                    else -> data
                }
            }
            else -> data
        }
    }

    // The Box takes the caller's modifier for its size and centres the image, which fills the Box
    // and carries its own clip.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        val imageRequest = ImageRequest.Builder(context)
            .data(processedSource)
            .crossfade(true)
            .build()

        // Fill the container, then clip to the border radius
        val imageModifier = if (borderRadius > 0.dp) {
            Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(borderRadius))
        } else {
            Modifier.fillMaxSize()
        }

        // When showPlaceholder is false, the loading and error slots compose nothing, so the area
        // stays empty until the image arrives or the load fails.
        SubcomposeAsyncImage(
            model = imageRequest,
            contentDescription = contentDescription,
            imageLoader = imageLoader,
            modifier = imageModifier,
            loading = {
                if (showPlaceholder) {
                    val painter = painterResource(id = R.drawable.bantucart)
                    SubcomposeAsyncImageContent(painter = painter)
                }
            },
            error = {
                if (showPlaceholder) {
                    val painter = painterResource(id = R.drawable.bantucart)
                    SubcomposeAsyncImageContent(painter = painter)
                }
            },
            contentScale = contentScale
        )
    }
}


// DrawImage composable with SVG support and clipping
@Composable
fun DrawImage(
    source: Any?,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Fit,
    borderRadius: Dp = 0.dp,
    isSvg: Boolean? = null
) {
    val context = LocalContext.current

    // Pairs the model to load with whether it needs the SVG decoder
    val (finalModel, shouldHandleAsSvg) = remember(source, isSvg) {
        when {
            // An explicit true forces the SVG decoder even for a URL without an .svg suffix. False
            // behaves the same as null, because the string checks below still apply.
            isSvg == true -> {
                val model: Any? = if (source is String && source.trim().startsWith("<svg") && source.trim().endsWith("</svg>")) {
                    "data:image/svg+xml;base64," + Base64.encodeToString(
                        source.toByteArray(),
                        Base64.NO_WRAP
                    )
                } else {
                    source
                }
                Pair<Any?, Boolean>(model, true)
            }
            source is String -> {
                val isSvgUrl = source.endsWith(".svg", ignoreCase = true)

                if (source.trim().startsWith("<svg") && source.trim().endsWith("</svg>")) {
                    Pair<Any?, Boolean>(
                        "data:image/svg+xml;base64," + Base64.encodeToString(
                            source.toByteArray(),
                            Base64.NO_WRAP
                        ),
                        true
                    )
                } else {
                    Pair<Any?, Boolean>(source, isSvgUrl)
                }
            }
            else -> Pair<Any?, Boolean>(source, false)
        }
    }

    // Keyed on the flag, so a source that switches between SVG and raster gets a new loader.
    // Non-SVG sources get a plain loader with no SVG decoder.
    val imageLoader = remember(shouldHandleAsSvg) {
        if (shouldHandleAsSvg) {
            ImageLoader.Builder(context)
                .components {
                    add(SvgDecoder.Factory())
                }
                .build()
        } else {
            ImageLoader.Builder(context).build()
        }
    }

    // Apply border radius clipping
    val finalModifier = if (borderRadius > 0.dp) {
        modifier.clip(RoundedCornerShape(borderRadius))
    } else {
        modifier
    }

    // This request is not remembered, so a new one is built on every recomposition from the model
    // that was already resolved.
    val imageRequest = ImageRequest.Builder(context)
        .data(finalModel)
        .crossfade(true)
        .build()

    AsyncImage(
        model = imageRequest,
        contentDescription = contentDescription,
        imageLoader = imageLoader,
        modifier = finalModifier,
        placeholder = painterResource(id = R.drawable.bantucart),
        error = painterResource(id = R.drawable.bantucart),
        contentScale = contentScale
    )
}


// Renders an SVG string to a bitmap, showing a placeholder until it is ready
@Composable
fun SvgRenderer(
    svgString: String,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Fit,
    borderRadius: Dp = 0.dp
) {
    // Both states survive recomposition. Because bitmap starts as null, the loading placeholder
    // shows until the first render finishes.
    val bitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    val error = remember { mutableStateOf(false) }

    // The effect relaunches whenever svgString changes, which cancels any render still running.
    // The previous bitmap stays on screen until the new result replaces it, and a failed render
    // sets bitmap to null and error to true.
    LaunchedEffect(svgString) {
        // An empty string leaves both states as they were, so on first composition the loading
        // placeholder stays on screen.
        if (svgString.isNotEmpty()) {
            bitmap.value = renderSvgToBitmap(svgString)
            error.value = bitmap.value == null
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        val imageBitmap = bitmap.value

        if (imageBitmap != null) {
            val imageModifier = if (borderRadius > 0.dp) {
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(borderRadius))
            } else {
                Modifier.fillMaxSize()
            }

            Image(
                bitmap = imageBitmap,
                contentDescription = contentDescription,
                modifier = imageModifier,
                contentScale = contentScale
            )
        } else if (error.value) {
            // The error placeholder fills the box but, unlike the rendered bitmap, is not clipped
            // to borderRadius.
            Image(
                painter = painterResource(id = R.drawable.bantucart),
                contentDescription = "Error placeholder",
                modifier = Modifier.fillMaxSize()
            )
        } else {
            // Loading placeholder
            Image(
                painter = painterResource(id = R.drawable.bantucart),
                contentDescription = "Loading placeholder",
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

// Helper function to render SVG to ImageBitmap
private suspend fun renderSvgToBitmap(svgString: String): ImageBitmap? = withContext(Dispatchers.IO) {
    // Runs on Dispatchers.IO so that parsing and drawing stay off the main thread. Any exception
    // from parsing or rendering is printed and turned into null, which SvgRenderer shows as the
    // error state.
    try {
        val svg = SVG.getFromString(svgString)
        val picture = svg.renderToPicture()

        val drawable = PictureDrawable(picture)
        // The size comes from the SVG's document width and height, truncated to whole pixels, with
        // 512 used for any value that is not positive. A width of 0.5 truncates to 0 and so
        // becomes 512, while 24.7 becomes 24.
        val bitmap = Bitmap.createBitmap(
            svg.documentWidth.toInt().takeIf { it > 0 } ?: 512,
            svg.documentHeight.toInt().takeIf { it > 0 } ?: 512,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        // PictureDrawable only wraps the picture made by renderToPicture, and that picture is
        // drawn onto the new bitmap through a Canvas.
        canvas.drawPicture(drawable.picture)

        bitmap.asImageBitmap()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

// Utility function to check if content is SVG
fun isSvgContent(content: String): Boolean {
    // The opening-tag test ignores case and leading whitespace. The closing-tag search is
    // case-sensitive and starts just past the first lowercase "<svg" in the untrimmed text, so if
    // only "<SVG" appears, indexOf gives -1 and the search starts at index 3. Unlike the checks in
    // SvgImage and DrawImage, text may follow "</svg>", so "<svg></svg>\n<!-- note -->" counts as
    // SVG here.
    val trimmed = content.trim()
    return trimmed.startsWith("<svg", ignoreCase = true) &&
            content.substring(content.indexOf("<svg") + 4).contains("</svg>")
}


// Picks a placeholder, the SVG renderer or DrawImage depending on the source
@Composable
fun SmartImage(
    source: Any?,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Fit,
    borderRadius: Dp = 0.dp,
    forceSvg: Boolean? = null
) {
    // The branches are checked in order, so a null source never reaches the string tests.
    when {
        // With no source, the placeholder drawable is shown directly, using the caller's modifier
        // with the clip applied and the given content scale.
        source == null -> {
            val imageModifier = if (borderRadius > 0.dp) {
                modifier.clip(RoundedCornerShape(borderRadius))
            } else {
                modifier
            }

            Image(
                painter = painterResource(id = R.drawable.bantucart),
                contentDescription = contentDescription,
                modifier = imageModifier,
                contentScale = contentScale
            )
        }

        // A string that looks like SVG markup is rasterised locally by SvgRenderer instead of going
        // through Coil; a URL with forceSvg goes to DrawImage's SVG decoder.
        source is String && isSvgContent(source) -> {
            SvgRenderer(
                svgString = source,
                modifier = modifier,
                contentDescription = contentDescription,
                contentScale = contentScale,
                borderRadius = borderRadius
            )
        }

        else -> DrawImage(
            source = source,
            modifier = modifier,
            contentDescription = contentDescription,
            contentScale = contentScale,
            borderRadius = borderRadius,
            isSvg = forceSvg
        )
    }
}
