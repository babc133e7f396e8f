package unnamed;

/**
 * The source a TextChunk is made for; TextChunk keeps no reference to it.
 */
public interface TextSource {
}
