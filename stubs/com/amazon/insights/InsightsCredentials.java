/* Stand-in for Amazon Insights' credentials: a plain holder of the key pair. */
package com.amazon.insights;

public class InsightsCredentials {

  final String publicKey;
  final String privateKey;

  InsightsCredentials(String publicKey, String privateKey) {
    this.publicKey = publicKey;
    this.privateKey = privateKey;
  }
}
