package com.belmenia.app.ui.module

import com.belmenia.app.data.MangaItem

/**
 * A carousel page: a video or the one native-ad slot. The two carousels name the same two kinds
 * differently (Manga/Ad and CarouselMangaItem/CarouselAdItem); both names reach the same classes.
 */
sealed interface CarouselItem {
    sealed interface Manga : CarouselItem {
        val item: MangaItem

        companion object {
            operator fun invoke(item: MangaItem): Manga = MangaEntry(item)
        }
    }

    sealed interface CarouselMangaItem : CarouselItem {
        val manga: MangaItem

        companion object {
            operator fun invoke(manga: MangaItem): CarouselMangaItem = MangaEntry(manga)
        }
    }

    data class MangaEntry(override val item: MangaItem) : Manga, CarouselMangaItem {
        override val manga: MangaItem get() = item
    }

    sealed interface Ad : CarouselItem {
        companion object : Ad, CarouselAdItem
    }

    sealed interface CarouselAdItem : CarouselItem {
        companion object : Ad, CarouselAdItem
    }
}
