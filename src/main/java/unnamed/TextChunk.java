/*
 * Holds a character, its position and a listener, plus a step count from duration; 1200 gives 2
 * steps, and 0 or a negative value gives 1.
 */
package unnamed;

public final class TextChunk
{

    public TextChunk(TextSource source, int position, char character, int duration, ItemListener listener)
    {
        this.character = '\0';
        this.position = 0;
        this.listener = null;
        steps = 0;
        this.character = character;
        this.position = position;
        // one step per 500 units, at least one
        steps = duration / 500;
        if(steps <= 0)
        {
            steps = 1;
        }
        this.listener = listener;
    }

    char character;
    int position;
    ItemListener listener;
    int steps;
}
