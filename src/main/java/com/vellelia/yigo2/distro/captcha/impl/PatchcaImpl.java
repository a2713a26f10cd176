/*
 * Builds Patchca captcha images whose entry points differ only in the ripple filter applied. Each
 * entry point gets a fresh ConfigurableCaptchaService from csInit, attaches its filter, and lets
 * EncoderHelper choose the word and write a PNG into a memory buffer. The returned word is stored
 * with an absolute expiry as a CaptchaBean in the session under the scene key, replacing any
 * earlier captcha for that scene. The PNG bytes are then returned. csInit also replaces the static
 * random field that its random color factory reads.
 */
package com.vellelia.yigo2.distro.captcha.impl;

import com.vellelia.yigo2.distro.captcha.CaptchaConfiguration;
import com.vellelia.yigo2.distro.captcha.struct.CaptchaBean;
import com.github.bingoohuang.patchca.background.SingleColorBackgroundFactory;
import com.github.bingoohuang.patchca.color.ColorFactory;
import com.github.bingoohuang.patchca.color.SingleColorFactory;
import com.github.bingoohuang.patchca.custom.ConfigurableCaptchaService;
import com.github.bingoohuang.patchca.filter.predefined.CurvesRippleFilterFactory;
import com.github.bingoohuang.patchca.filter.predefined.DiffuseRippleFilterFactory;
import com.github.bingoohuang.patchca.filter.predefined.DoubleRippleFilterFactory;
import com.github.bingoohuang.patchca.filter.predefined.WobbleRippleFilterFactory;
import com.github.bingoohuang.patchca.font.RandomFontFactory;
import com.github.bingoohuang.patchca.utils.encoder.EncoderHelper;
import com.github.bingoohuang.patchca.word.RandomWordFactory;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PatchcaImpl {
	/**
	 * This field is shared by all instances and calls and is reassigned on every csInit call. The
	 * anonymous ColorFactory reads whichever instance the field holds at the moment it draws a
	 * color.
	 */
	private static Random random;
	
	/**
	 * This is the only font name handed to RandomFontFactory, so every character is drawn in this
	 * font at the configured size.
	 */
	private static final String[] FONT=new String[]{ 
		"宋体"
	};
	private static final String DEFAULT_IMGTYPE="png";
	
	//下面这几个createStart方法引用Patchca包中自带的过滤器，你可以自行选择
	//CRFFCreateStart用录用CurvesRippleFilterFactory过滤器生成图片并写入session
	public byte[] crffCreateStart(String scene, long timeoutMs, HttpServletRequest req) throws IOException {
		HttpSession session = req.getSession();
		ConfigurableCaptchaService cs=csInit();
		// Unlike the other three filters, this one takes the service's color factory, so csInit
		// must already have set that factory.
		CurvesRippleFilterFactory crff=new CurvesRippleFilterFactory(cs.getColorFactory());
		cs.setFilterFactory(crff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// EncoderHelper takes a word from the word factory, renders it as PNG into out, and
		// returns the word as the expected answer.
		String token = EncoderHelper.getChallangeAndWriteImage(cs, DEFAULT_IMGTYPE, out);
		
		// A timeoutMs of 50000 stored at time T expires at T+50000.
		long expirationTime = timeoutMs + System.currentTimeMillis();
		CaptchaBean codeBean = new CaptchaBean(token, expirationTime);
		session.setAttribute(scene, codeBean);
		
		return out.toByteArray();
	}
	
	
	//DRFFCreateStart用录用DoubleRippleFilterFactory过滤器生成图片并写入session
	public byte[] drffCreateStart(String scene, long timeoutMs, HttpServletRequest req) throws IOException {
		HttpSession session = req.getSession();
		ConfigurableCaptchaService cs=csInit();
		DoubleRippleFilterFactory drff=new DoubleRippleFilterFactory();
		cs.setFilterFactory(drff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String token = EncoderHelper.getChallangeAndWriteImage(cs, DEFAULT_IMGTYPE, out);
		
		long expirationTime = timeoutMs + System.currentTimeMillis();
		CaptchaBean codeBean = new CaptchaBean(token, expirationTime);
		session.setAttribute(scene, codeBean);
		
		return out.toByteArray();
	}
	
	
	//wrffCreateStart用录用WobbleRippleFilterFactory过滤器生成图片并写入session
	public byte[] wrffCreateStart(String scene, long timeoutMs, HttpServletRequest req) throws IOException {
		HttpSession session = req.getSession();
		ConfigurableCaptchaService cs=csInit();
		WobbleRippleFilterFactory wrff=new WobbleRippleFilterFactory();
		cs.setFilterFactory(wrff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String token = EncoderHelper.getChallangeAndWriteImage(cs, DEFAULT_IMGTYPE, out);
		
		long expirationTime = timeoutMs + System.currentTimeMillis();
		CaptchaBean codeBean = new CaptchaBean(token, expirationTime);
		session.setAttribute(scene, codeBean);
		
		return out.toByteArray();
	}
	
	
	//dirffCreateStart用录用DiffuseRippleFilterFactory过滤器生成图片并写入session
	public byte[] dirffCreateStart(String scene, long timeoutMs, HttpServletRequest req) throws IOException {
		HttpSession session = req.getSession();
		ConfigurableCaptchaService cs=csInit();
		DiffuseRippleFilterFactory dirff=new DiffuseRippleFilterFactory();
		cs.setFilterFactory(dirff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String token = EncoderHelper.getChallangeAndWriteImage(cs, DEFAULT_IMGTYPE, out);
		
		long expirationTime = timeoutMs + System.currentTimeMillis();
		CaptchaBean codeBean = new CaptchaBean(token, expirationTime);
		session.setAttribute(scene, codeBean);
		
		return out.toByteArray();
	}
	
	
	//csInit用来初始化CaptchaService的相关参数
	public static ConfigurableCaptchaService csInit(){
		random=new Random();
		ConfigurableCaptchaService cs=new ConfigurableCaptchaService();
		if(CaptchaConfiguration.getFontColor()!=null){
			ColorFactory cf=new SingleColorFactory(CaptchaConfiguration.getFontColor());
			cs.setColorFactory(cf);
		}else{
			cs.setColorFactory(new ColorFactory() {
				@Override
				public Color getColor(int index) {
					int[] c = new int[3];
					// One randomly chosen channel is limited to 0..70 while the others range over
					// 0..255, so every color has at least one dark channel. For example, i=1 could
					// give (200, 35, 180).
					int i = random.nextInt(c.length);
					for (int fi = 0; fi < c.length; fi++) {
						if (fi == i) {
							c[fi] = random.nextInt(71);
						} else {
							c[fi] = random.nextInt(256);
						}
					}
					return new Color(c[0], c[1], c[2]);
				}
			});
		}
		RandomWordFactory wf=new RandomWordFactory();
		wf.setCharacters(CaptchaConfiguration.getCaptchaCharset());
		// Setting the minimum and maximum length to the same value makes every word exactly the
		// configured captcha length.
		wf.setMinLength(CaptchaConfiguration.getCaptchaLength());
		wf.setMaxLength(CaptchaConfiguration.getCaptchaLength());
		cs.setFontFactory(new RandomFontFactory(CaptchaConfiguration.getFontSize(), FONT));
		cs.setWordFactory(wf);
		// Without a configured background color, the service keeps its own default background
		// factory.
		if(CaptchaConfiguration.getBgColor()!=null){
			cs.setBackgroundFactory(new SingleColorBackgroundFactory(CaptchaConfiguration.getBgColor()));
		}
		cs.setWidth(CaptchaConfiguration.getImgWidth());
		cs.setHeight(CaptchaConfiguration.getImgHeight());
		
		return cs;
	}
}
