/*
 * Contract for turning an encoded string into its decoded form.
 */
package codec;

public interface StringDecoder {

    public String decode(String input);
}
