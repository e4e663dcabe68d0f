/*
 * Posts a nickname to a remote endpoint through QueryString and Example.postExample. The result is
 * true only when the reply is exactly "true".
 */
package ru.ObneRix.loginCheck;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LoginCheck {

	public static boolean isAuthTrue(String login) {
		String loginquery = "";
		try {
			System.out.println("login: " + login);
			QueryString q = new QueryString().add("nickname", login).add("biba", "1");
			Example e = new Example();
			try {
				// On an IOException, loginquery stays empty, so the method returns false below.
				loginquery = e.postExample("https://auth.example/kappa.php", q);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			System.out.println("result: " + loginquery);
			if (!loginquery.equals("true"))
				return false;
			return true;

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		return false;
	}
}
