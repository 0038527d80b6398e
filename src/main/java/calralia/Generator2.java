package calralia;

/**
 * Two-input form of Generator.
 */
public interface Generator2<I1,I2, O> {

	public O generate(I1 input1, I2 input2);
	
}
