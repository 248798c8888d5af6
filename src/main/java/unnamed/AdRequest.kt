package unnamed

/** An ad unit as the Bigo adapter names it when it loads or shows. */
typealias AdRequest = AdConfig2
