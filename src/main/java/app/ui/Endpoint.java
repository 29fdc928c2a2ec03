/*
 * Value type for a host, an optional port and an optional transport. equals compares all three
 * fields with null-aware equality, and hashCode combines the same three fields so equal endpoints
 * hash alike. toString lists the fields by name.
 */
package app.ui;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class Endpoint {
   public final String host;
   public final Integer port;
   public final String transport;

   public Endpoint(String host, Integer port, String transport) {
      this.host = host;
      this.port = port;
      this.transport = transport;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("Endpoint(host=").append(this.host).append(", port=").append(this.port).append(", transport=");
      return HashUtils.finishFields(builder, this.transport, ")");
   }

   public int hashCode() {
      // host is dereferenced directly, so it must be non-null here; port and transport may be null
      // and then count as 0.
      int result = this.host.hashCode();
      // Example: host hash h, port 8080 and a null transport give (h*31 + 8080)*31 + 0.
      result = (result * 31 + (this.port == null ? 0 : this.port.hashCode())) * 31;
      result += this.transport == null ? 0 : this.transport.hashCode();
      return result;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Endpoint)) {
         return false;
      } else {
         Endpoint that = (Endpoint)other;
         // Intrinsics.areEqual counts two nulls as equal, so null ports or transports match each
         // other.
         if (!Intrinsics.areEqual(this.host, that.host)) {
            return false;
         } else if (!Intrinsics.areEqual(this.port, that.port)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.transport, that.transport);
         }
      }
   }
}
