import java.util.Random;

/**
 * Random source for small choices.
 */
public final class SmallRandom extends Random {

    // Returns a value from 0 to 3; both parameters are ignored
    public final int nextChoice(int base, int max) {
        int randomNumber;
        // Draws 15 bits until the value is 0 to 3, which takes about 8000 tries on average.
        for (randomNumber = super.next(15); randomNumber < 0 || randomNumber > 3; randomNumber = super.next(15)) {
        }
        return randomNumber;
    }
}
