package calralia;

/**
 * Maps one input to one output; IDGenerator fixes the input to Object and the output to Integer.
 */
public interface Generator<I, O> {

	public O generate(I input);
	
}
