package app.result;

import lambdas.BaseFormatter;

import functions.ValueSupplier;

import random.RandomHolder;

public final class RequestCodeGenerator extends BaseFormatter implements ValueSupplier {
  public static final RequestCodeGenerator INSTANCE = new RequestCodeGenerator(0);

  public RequestCodeGenerator(int arity) {
    super(arity);
  }

  /**
   * nextInt(2147418112) returns 0 to 2147418111. Adding 65536 gives at most 2147483647, so the sum
   * never overflows and codes never fall in 0..65535.
   */
  @Override
  public final Object get() {
    // Random request code in the range [65536, Integer.MAX_VALUE]
    return RandomHolder.INSTANCE.current().nextInt(2147418112) + 65536;
  }
}
