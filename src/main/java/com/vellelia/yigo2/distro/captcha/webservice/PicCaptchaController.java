/*
 * Exposes a GET endpoint that returns captcha image bytes from CaptchaUtil.CreateSimple for the
 * requested scene and timeout.
 */
package com.vellelia.yigo2.distro.captcha.webservice;

import com.vellelia.yigo2.distro.captcha.captcha.util.CaptchaUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PicCaptchaController {

	@GetMapping(value = "/captcha/pic/get", 
			produces = "image/jpeg")
	public byte[] getPicCaptcha(HttpServletRequest request, @RequestParam String scene, @RequestParam long timeoutMs)throws Throwable{
		return CaptchaUtil.CreateSimple(request, scene, timeoutMs);
	}
	//客户端使用时，例如我们在服务端设置用户登录名参数名为userName，那此处我们用<input type="text" name="userName">，生成图形验证码，只需调用 <img src="captcha/pic/get?scene=userName&timeoutMs=50000/>  即可
}
