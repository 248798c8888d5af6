package unnamed;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

/**
 * A transcoder that hands back the resource it is given, unchanged.
 */
public class PassThroughTranscoder<Z> extends UnitTranscoder<Z> {
}
