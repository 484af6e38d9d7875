package unnamed;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds {@code gapless playback} information extracted from the {@code iTunSMPB} ID3 frame.
 */
public final class GaplessInfoHolder {

  public static final com.google.android.exoplayer2.metadata.id3.Id3Decoder.FramePredicate framePredicate =
      new com.google.android.exoplayer2.metadata.id3.Id3Decoder.FramePredicate() {};

  private static final Pattern GAPLESS_COMMENT_PATTERN =
      Pattern.compile("^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");

  /**
   * The number of samples that should be skipped at the start of the stream, or -1 if unknown.
   */
  public int encoderDelay;

  /**
   * The number of samples that should be skipped at the end of the stream, or -1 if unknown.
   */
  public int encoderPadding;

  /**
   * Creates a holder without gapless playback information.
   */
  public GaplessInfoHolder() {
    encoderDelay = -1;
    encoderPadding = -1;
  }

  /**
   * Parses the first relevant {@link CommentFrame} from the provided {@link Metadata}, setting
   * {@link #encoderDelay} and {@link #encoderPadding} if found.
   *
   * @param metadata The metadata to parse.
   * @return Returns whether the values originated from the metadata.
   */
  public boolean parseMetadata(Metadata metadata) {
    for (int i = 0; i < metadata.length(); i++) {
      Metadata.Entry entry = metadata.get(i);
      if (entry instanceof CommentFrame) {
        CommentFrame commentFrame = (CommentFrame) entry;
        if (parseGaplessComment(commentFrame.description, commentFrame.text)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Tries to update {@link #encoderDelay} and {@link #encoderPadding} from a provided
   * {@link CommentFrame}. Only handles the {@code iTunSMPB} frame.
   */
  private boolean parseGaplessComment(String description, String text) {
    if (!"iTunSMPB".equals(description)) {
      return false;
    }
    Matcher matcher = GAPLESS_COMMENT_PATTERN.matcher(text);
    if (matcher.find()) {
      try {
        int encoderDelay = Integer.parseInt(matcher.group(1), 16);
        int encoderPadding = Integer.parseInt(matcher.group(2), 16);
        if (encoderDelay > 0 || encoderPadding > 0) {
          this.encoderDelay = encoderDelay;
          this.encoderPadding = encoderPadding;
          return true;
        }
      } catch (NumberFormatException e) {
        // Malformed values are ignored.
      }
    }
    return false;
  }

  /**
   * Whether non default values were found in the corresponding metadata frame.
   */
  public boolean hasGaplessInfo() {
    return encoderDelay != -1
        && encoderPadding != -1;
  }
}
