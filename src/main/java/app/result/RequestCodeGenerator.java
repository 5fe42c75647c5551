/*
 * Supplies a fresh random request code each time it is invoked, as a Kotlin function with no
 * arguments; INSTANCE is built with arity 0 to match.
 */
package app.result;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.random.Random;

public final class RequestCodeGenerator extends Lambda implements Function0 {
  public static final RequestCodeGenerator INSTANCE = new RequestCodeGenerator(0);

  public RequestCodeGenerator(int arity) {
    super(arity);
  }

  @Override
  public final Object invoke() {
    // Random request code in the range [65536, Integer.MAX_VALUE]
    return Random.Default.nextInt(2147418112) + 65536;
  }
}
