package cc.veltaza.foundation.model;

// The message is for the user; the detail is for the log
public class VeltazaException extends RuntimeException {

   public final String detail;

   public VeltazaException(String message) {
      this(message, null);
   }

   public VeltazaException(String message, String detail) {
      super(message);
      this.detail = detail;
   }
}
