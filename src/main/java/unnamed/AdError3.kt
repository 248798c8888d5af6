package unnamed

/** Error values (ErrorCode and its subclasses) are [Described]: a code and a label. */
typealias AdError3 = Described

/** The error type the show path reports; the same [Described] code + label. */
typealias BrokenDescribe = Described
