package calralia;

/**
 * Two-input form of Generator; note that its method is named generator, not generate.
 */
public interface Generator2<I1,I2, O> {

	public O generator(I1 input1, I2 input2);
	
}
